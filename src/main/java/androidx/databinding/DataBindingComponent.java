package androidx.databinding;

/**
 * What the data-binding compiler generates for a module with no binding adapters taking a
 * component: an empty interface.
 */
public interface DataBindingComponent {
}
