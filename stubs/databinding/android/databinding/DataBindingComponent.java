/*
 * Stand-in for the per-app classes that the data-binding compiler generates (android.databinding;
 * the served data-binding library 1.3.1 expects the app to bring them).
 * The app has no binding adapters that need an instance, so the component has no getters.
 */
package android.databinding;

public interface DataBindingComponent {
}
