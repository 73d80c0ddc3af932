package androidx.databinding;

/** The app's root mapper; DataBindingUtil loads it, and it reaches every module's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.drasavik.fb.DataBinderMapperImpl());
    }
}
