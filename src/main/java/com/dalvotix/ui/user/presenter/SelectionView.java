/*
 * Receives empty-list changes and delete requests from SelectionPresenter.
 */
package com.dalvotix.ui.user.presenter;

import java.util.List;

public interface SelectionView<Model> {

    void onNoItems();

    void onHasItems();

    void onDelete(List<Model> itemsToDelete);

}
