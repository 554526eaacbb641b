package androidx.databinding;

/**
 * As the data-binding compiler generates it: the mapper DataBindingUtil loads, handing on to the
 * app module's mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.my.city.app.DataBinderMapperImpl());
    }
}
