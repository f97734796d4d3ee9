package androidx.databinding;

/**
 * The component interface that the data binding compiler would generate. The app's layouts use no
 * binding adapters that need instances, so it has no getters.
 */
public interface DataBindingComponent {
}
