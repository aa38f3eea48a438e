package com.bralefen.nearby;

/**
 * Told of the nearby filter's choice ({@link #onFilterSelected}; the lists that name it
 * {@link #onFilterChanged} take it there) and of the filter closing, picked or not.
 */
public interface FilterListener {
    default void onFilterSelected(FilterParamBean filterParamBean) {
        onFilterChanged(filterParamBean);
    }

    default void onFilterChanged(FilterParamBean filterParamBean) {
    }

    /** The filter closed. */
    default void onDismiss() {
    }

    /** The filter closed without a choice. */
    default void onCancel() {
    }
}
