#!/usr/bin/env bash
# Android resources and AAR classes for a plain-Maven build (no Android SDK, no Gradle).
#
# Runs in Maven's generate-sources phase (exec-maven-plugin), after maven-dependency-plugin wrote
# target/android/aars-main.txt and aars-all.txt (':'-separated paths of the resolved AAR files).
#  1. unpacks every AAR into target/android/aar/<name>/ (and rewrites two AAPT2-only constructs aapt 1 rejects)
#  2. puts the AARs' classes.jar (+ libs/*.jar) on the class path by unzipping them into
#     target/classes (compile/runtime AARs) or target/test-classes (test-only AARs: androidx.test:monitor...)
#  3. runs aapt once over the app's res/ plus every AAR's res/ and assets/ (overlays), generating R.java for
#     the app package and for each AAR package whose R class is used (--extra-packages), and a resource APK
#  4. writes com/android/tools/test_config.properties for Robolectric (binary resources from that APK)
#
# Needs: aapt, android-framework-res, unzip (apt-get install -y aapt android-framework-res unzip).
set -euo pipefail

TARGET=$1                 # ${project.build.directory}
PKG=$2                    # the app's package (= package attribute of src/main/AndroidManifest.xml)
BASE=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
OUT=$TARGET/android
AARS=$OUT/aar
GEN=$TARGET/generated-sources/r
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install -y unzip" >&2; exit 1; }

mkdir -p "$AARS" "$GEN" "$CLASSES" "$TEST_CLASSES"

# ':'-separated file lists -> arrays, in Maven's resolution order (= pom declaration order for a flat list)
split() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t MAIN < <(split "$OUT/aars-main.txt")
mapfile -t ALL < <(split "$OUT/aars-all.txt")

# unique, readable directory name: <artifact dir's parent>-<file name>, e.g. easing-library-2.4
name_of() { local v a; v=$(dirname "$1"); a=$(dirname "$v"); echo "$(basename "$(dirname "$a")")-$(basename "$1" .aar)"; }
is_main() { local x; for x in "${MAIN[@]}"; do [ "$x" = "$1" ] && return 0; done; return 1; }

RES_ARGS=()   # -S dir ...   (AAR res/)
ASSET_ARGS=() # -A dir ...   (AAR assets/, e.g. libphonenumber-android's metadata)
PKGS=()       # AAR packages (R class candidates)
for aar in "${ALL[@]}"; do
  d=$AARS/$(name_of "$aar")
  if [ ! -f "$d/.unpacked" ] || [ "$aar" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    # aapt 1 can't read some AAPT2-era constructs of newer AARs; rewrite them (values files only):
    #  - <id name="x"/> (lifecycle >= 2.6, savedstate >= 1.2) -> the equivalent <item type="id" name="x"/>
    #  - format= on a reference to a framework attr inside <declare-styleable> (constraintlayout >= 2.1)
    #    -> plain reference (the framework defines the format); equivalent
    #  - <attr name="android:lStar"/> in core >= 1.7's ColorStateListItem styleable (an API 31 attr that the
    #    API 29 framework-res lacks) -> a local float attr "android_lStar": the R field keeps its name
    #    (ColorStateListItem_android_lStar), and since no resource aapt 1 compiles can set android:lStar,
    #    nothing is lost. Not needed (never matches) with core <= 1.6.
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g' {} +
    fi
    touch "$d/.unpacked"
  fi
  if is_main "$aar"; then dest=$CLASSES; else dest=$TEST_CLASSES; fi
  stamp=$d/.classes-in-$(basename "$dest")
  if [ ! -f "$stamp" ] || [ "$d/.unpacked" -nt "$stamp" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
    touch "$stamp"
  fi
  is_main "$aar" || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then ASSET_ARGS+=(-A "$d/assets"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$PKG" ]; then PKGS+=("$p"); fi
done

# R classes: only for AAR packages whose R is referenced by library bytecode or named in the project's
# sources (all 70 would be ~180 MB of R.java; ~25 are used). A missing one fails loudly at javac time.
find "$CLASSES" "$TEST_CLASSES" -name '*.class' ! -name 'R.class' ! -name 'R$*.class' -exec cat {} + > "$OUT/classes.bin"
USED=()
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  if grep -qaF "${p//.//}/R\$" "$OUT/classes.bin" || grep -rqE "\b${p//./\\.}\.R\b" "$BASE/src" 2>/dev/null; then
    USED+=("$p")
  fi
done
rm -f "$OUT/classes.bin"
EXTRA=$(printf '%s\n' "${USED[@]}" | paste -sd: -)

APP_RES=()
[ -d "$BASE/src/main/res" ] && APP_RES=(-S "$BASE/src/main/res")
APP_ASSETS=()
[ -d "$BASE/src/main/assets" ] && APP_ASSETS=(-A "$BASE/src/main/assets")

# aapt 1 resolves @id/x only if x is already declared: layouts of newer AARs (material 1.4) reference
# ids declared further down the same file. Declare every @+id up front in a generated values file.
IDS=$OUT/ids-res
rm -rf "$IDS"; mkdir -p "$IDS/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for dir in "${APP_RES[@]}" "${RES_ARGS[@]}"; do
    [ "$dir" = "-S" ] || grep -rhoE '@\+id/[A-Za-z0-9_]+' "$dir" || true
  done | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/values/ids.xml"

# The first -S wins on conflicts: the app's res/ first, then the AARs in pom order.
rm -rf "$OUT/r-new"; mkdir -p "$OUT/r-new"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${APP_RES[@]}" "${RES_ARGS[@]}" -S "$IDS" \
  "${APP_ASSETS[@]}" "${ASSET_ARGS[@]}" \
  -J "$OUT/r-new" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_"

# replace the R sources only when they changed, so an unchanged build doesn't recompile everything
if ! diff -rq "$OUT/r-new" "$GEN" >/dev/null 2>&1; then
  rm -rf "$GEN"; mv "$OUT/r-new" "$GEN"
else
  rm -rf "$OUT/r-new"
fi

# Robolectric: binary resources from the APK above (read by org.robolectric.internal.DefaultManifestFactory)
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
EOF
echo "android-resources: ${#ALL[@]} AARs (${#MAIN[@]} main): $(( ${#RES_ARGS[@]} / 2 )) res dirs, $(( ${#ASSET_ARGS[@]} / 2 )) assets dirs, R for $PKG + ${#USED[@]} of ${#PKGS[@]} AAR packages"
