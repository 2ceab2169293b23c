/*
 * Stand-in for the app's backend (public/*.php), written for this project: the content the server
 * starts with (its own plain seed data, a few items per list) and the files it serves (PNG images
 * drawn with javax.imageio, a one-page PDF and a silent WAV, all built here). Media and image URLs
 * point back at this server.
 */
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Seed {

    /** Shape of models.Media; the counts are integer text because VideoViewer parses them. */
    static final class Media {
        String media_id, media_title, media_description, media_url, media_url_alt;
        String view_count = "0", like_count = "0", favourite_count = "0";
        String chapter_title, media_type, media_thumbnail, created_date;
        transient String chapterId;
    }

    /** Shape of models.Chapter. */
    static final class Chapter {
        String chapter_id, chapter_title, thumbnail;
        List<Media> media;
    }

    // The mask colours MainFragment maps to stations 0..9 (first listed colour of each case).
    static final int[] STATION_COLOURS = {0xffe3085a, 0xfff18a00, 0xffffed00, 0xff88bd23,
            0xfff5b1c9, 0xffb65e20, 0xffc2d6e7, 0xffef7db0, 0xff33a4dc, 0xff9698ca};

    static final String[][] CHAPTERS = {
            {"C1", "First Steps", "chapter1.png"},
            {"C2", "Growing Together", "chapter2.png"},
            {"C3", "Sharing Joy", "chapter3.png"}};

    // id, chapter, type, title, description
    static final String[][] MEDIA = {
            {"V101", "C1", "video", "A Calm Morning", "Starting the day with three slow breaths."},
            {"V102", "C1", "video", "Listening Well", "How to hear what a friend really says."},
            {"V201", "C2", "video", "Small Kindness", "One kind act a day, and what it changes."},
            {"V202", "C2", "video", "Patience", "Waiting without worry."},
            {"V301", "C3", "video", "Thank You Notes", "Writing down three thanks each evening."},
            {"S101", "C1", "short_video", "One Minute Smile", "A very short lesson on smiling."},
            {"S102", "C2", "short_video", "Deep Breath", "Breathe in, breathe out."},
            {"S103", "C3", "short_video", "Tidy Desk", "A tidy space for a tidy mind."},
            {"S104", "C3", "short_video", "Good Night", "Ending the day well."},
            {"A101", "C1", "audio", "Evening Story", "A gentle story read aloud."},
            {"A201", "C2", "audio", "Morning Song", "A short song to wake up to."},
            {"B101", "C1", "book", "The Little Guide", "A pocket book of simple habits."},
            {"B201", "C2", "book", "Letters Home", "Short letters about family life."}};

    static final String[] QUIZ_FILES = {"quiz1.json", "quiz2.json", "quiz3.json"};
    static final String[] TASK_VIDEOS = {"V101", "V102", "V201", "V202", "V301"};

    final String base;
    final List<Media> media = new ArrayList<>();

    Seed(String base) {
        this.base = base;
        for (int i = 0; i < MEDIA.length; i++) {
            String[] row = MEDIA[i];
            Media m = new Media();
            m.media_id = row[0];
            m.chapterId = row[1];
            m.media_type = row[2];
            m.media_title = row[3];
            m.media_description = row[4];
            m.media_url = base + "app/media/cn/" + row[0];
            m.media_url_alt = base + "app/media/" + row[0];
            m.media_thumbnail = "thumb_" + row[0];
            m.view_count = String.valueOf(10 + i);
            m.created_date = String.format("2024-01-%02d 10:00:00", i + 1);
            for (String[] c : CHAPTERS) if (c[0].equals(row[1])) m.chapter_title = c[1];
            media.add(m);
        }
    }

    static String welcome(boolean zh) {
        return zh ? "欢迎！这里有视频、日记和每日练习，陪你一步一步成长。"
                : "Welcome! Videos, a diary and daily practice are here to help you grow, one step at a time.";
    }

    static String notice(boolean zh) {
        return zh ? "新的短视频已经上线，快去看看吧。" : "New short videos are out. Have a look!";
    }

    static List<Map<String, Object>> sliders() {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] titles = {"Welcome", "New Videos", "Daily Practice"};
        for (int i = 0; i < titles.length; i++)
            list.add(map("url", "slider" + (i + 1) + ".png", "title", titles[i]));
        return list;
    }

    /** Levels 1 to 3, stations 0 to 9: videos on even stations, quizzes on odd ones. */
    static List<Map<String, Object>> tasks() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (int level = 1; level <= 3; level++)
            for (int station = 0; station < 10; station++) {
                boolean video = station % 2 == 0;
                list.add(map("task_title", "Task " + level + "-" + (station + 1),
                        "task_description", video ? "Watch the video to the end." : "Answer the quiz.",
                        "task_type", video ? "VIDEO" : "QUIZ",
                        "station", station, "level", level,
                        "task_data", video ? TASK_VIDEOS[(station / 2) % TASK_VIDEOS.length]
                                : QUIZ_FILES[(station / 2) % QUIZ_FILES.length]));
            }
        return list;
    }

    /** Three questions per file, three choices each, exactly one with correct_choice "1". */
    static List<Map<String, Object>> questions(String filename) {
        int set = List.of(QUIZ_FILES).indexOf(filename);
        if (set < 0) return null;
        String[][] q = {
                {"What helps most when you feel angry?", "Take a slow breath", "Shout louder", "Slam a door"},
                {"What is a good way to thank someone?", "Say it and mean it", "Say nothing", "Look away"},
                {"When a friend talks, you should...", "Listen to the end", "Check your phone", "Interrupt"}};
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < q.length; i++) {
            List<Map<String, Object>> choices = new ArrayList<>();
            for (int c = 1; c <= 3; c++)
                choices.add(map("choice_id", c, "choice", q[i][c], "correct_choice", c == 1 ? "1" : "0"));
            list.add(map("question_id", set * 10 + i + 1, "question_text", q[i][0], "choice", choices));
        }
        return list;
    }

    /** Ten statements, as the app scores 10 marks per answer on bars of 100. */
    static Map<String, Object> ganQuestions(boolean zh) {
        String yes = zh ? "是" : "Yes", no = zh ? "否" : "No";
        List<Map<String, Object>> theory = new ArrayList<>(), action = new ArrayList<>();
        for (String q : new String[]{"Did you sleep well last night?", "Did you thank someone today?",
                "Did you feel calm this morning?", "Did you eat breakfast?", "Did you smile at someone?",
                "Did you keep a promise?", "Did you tidy your room?", "Did you listen patiently?",
                "Did you say sorry when wrong?", "Did you finish your homework?"})
            theory.add(map("question", q, "positive", yes, "negative", no));
        for (String q : new String[]{"Did you help at home today?", "Did you take a walk?",
                "Did you read for ten minutes?"})
            action.add(map("question", q, "positive", yes, "negative", no));
        return map("theory", theory, "action", action);
    }

    static List<Map<String, Object>> energyList() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String q : new String[]{"Drink a glass of water", "Stretch for one minute", "Smile at someone"})
            list.add(map("question", q, "positive", "Done", "negative", "Later"));
        return list;
    }

    static Map<String, Object> wisdom(String emotion) {
        String e = emotion == null ? "happy" : emotion;
        String quote = switch (e) {
            case "sad" -> "Even the longest night ends with morning.";
            case "angry" -> "Count to ten before you answer.";
            case "love" -> "Love grows where it is given.";
            default -> "Joy shared is joy doubled.";
        };
        return map("mood", e, "quote", quote, "author", "Proverb");
    }

    static List<Map<String, Object>> happyCodes(int upToLevel) {
        List<Map<String, Object>> list = new ArrayList<>();
        String[] titles = {"Be Kind", "Stay Curious", "Give Thanks"};
        for (int level = 1; level <= Math.min(upToLevel, titles.length); level++)
            list.add(map("account_level", level, "happy_title", titles[level - 1],
                    "book_cover", "happy" + level + ".png"));
        return list;
    }

    static List<String> happySlides(int level) {
        return level >= 1 && level <= 3 ? List.of("1.png", "2.png", "3.png") : List.of();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    // ---------------------------------------------------------------- files

    /** A small PNG; progress-map masks get ten stripes in the station colours. */
    static byte[] png(String path) {
        boolean mask = path.contains("mask");
        int w = mask ? 320 : 64, h = mask ? 160 : 64;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        int colour = 0xff000000 | (path.hashCode() & 0xffffff);
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                img.setRGB(x, y, mask ? STATION_COLOURS[x * 10 / w] : ((x / 8 + y / 8) % 2 == 0 ? colour : 0xffffffff));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A valid one-page PDF showing the file name. */
    static byte[] pdf(String title) {
        String text = title.replaceAll("[^A-Za-z0-9 ._-]", "");
        String content = "BT /F1 18 Tf 40 120 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 400 250] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = sb.length();
            sb.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    static final int CLIP_SECONDS = 2;

    /** CLIP_SECONDS of silence as 8 kHz mono 8-bit WAV, the playurl openVideo2/openAudio hand out. */
    static byte[] wav() {
        int rate = 8000, n = rate * CLIP_SECONDS;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes(StandardCharsets.US_ASCII));
        le(out, 36 + n, 4);
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le(out, 16, 4); le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate, 4); le(out, 1, 2); le(out, 8, 2);
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        le(out, n, 4);
        for (int i = 0; i < n; i++) out.write(128);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >> (8 * i) & 0xff);
    }
}
