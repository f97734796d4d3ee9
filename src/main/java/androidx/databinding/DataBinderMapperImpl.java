package androidx.databinding;

/**
 * The root mapper that the data binding compiler would generate: DataBindingUtil looks it up by
 * this name and it hands every layout on to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.garrilio.ocrdict.DataBinderMapper());
    }
}
