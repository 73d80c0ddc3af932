package androidx.databinding;

/** The app's binding component: no binding adapters need an instance, so it has no members. */
public interface DataBindingComponent {
}
