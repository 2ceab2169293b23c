/*
 * Builds a merged data-binding mapper whose only member is the app package's own mapper, so every
 * binding lookup is answered there.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil builds by this name; it hands on to the app's own mapper. The
 * data-binding compiler would generate it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.renmebex.xzdc.DataBinderMapperImpl());
    }
}
