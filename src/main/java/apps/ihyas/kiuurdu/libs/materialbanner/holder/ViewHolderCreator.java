package apps.ihyas.kiuurdu.libs.materialbanner.holder;

/**
 * Makes a page holder for the banner, handing it the listener given to
 * {@link apps.ihyas.kiuurdu.libs.materialbanner.MaterialBanner#setPages}; a holder constructor
 * that takes the listener fits, e.g. {@code ImageHolderView::new}.
 */
public interface ViewHolderCreator<T, L> {
    Holder<T> createHolder(L listener);
}
