package com.developer.odoc.framework;

/**
 * The Presenter is the actual glue holding the entire presentation layer and Domain
 * layer together. It work as the Mediator between the View and the Interactor.
 * The Presenter:
 * - It takes input from the view (e.g. user interaction such as swipe, drag/drop, touch, buttons)
 * - It takes request from the application layer (e.g. network events, updates)
 * <p>
 * The presenter then take these inputs and provides the user with some output.
 * The Presenter is "dumb" - its only working as a "Bridge" between the view and the
 * other layers, so it dos not contains any real application logic.
 * <p>
 * For example, when a swipe is detected in the UI, the UI doesn't do anything actively,
 * it will just notify the presenter that something happened, and delegate all further details to the Presenter
 * The same principle work on the other direction, where application layer state changes, the application will touch the Presenter
 * and give it some details about what happened - the presenter will wrap this and give some output accordingly.
 */
public interface ODocPresenter {

    /**
     * The presenter has been dismissed. Critical subscribed to events need to
     * be deregistered, and any remaining logic being canceled.
     */
    void onDestroy();
}
