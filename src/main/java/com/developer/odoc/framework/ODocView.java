package com.developer.odoc.framework;

/**
 * The view is responsible of notifying the presenter for the various user interactions being done (e.g. swipe, drag/drop, touch etc...), and the presenter
 * will handle the logic for it.
 * The view is more ore similar to the android as the ODocActivity except this is more on the logical side. it's better to have both activity and logic
 * required for an activity or even a fragment (for our current use case 1-Activity , Multiple Fragments) divided in 2 separate pieces - the activity
 * will handle the data exchanged or variables between other activities/fragments or it is an entry point for the android framework itself to our
 * actual code and the logic for the fragment will be handled by the view, which will also shift all the logic of interacting with the interactor
 * to the presenter
 * <p>
 * The view will also take orders from the presenter - e.g. if a business logic event occurred (success/fail/change of state/update), the interactor will update
 * the presenter who will update the correct view and tell it to update itself.
 * <p>
 * <p>
 * The view should not contain any application logic - it only have very basic logic to take user input and propagate it to the presenter, and the same for the other
 * direction, when the presenter wants to update something in the view.
 * The view has reference to the presenter, and the presenter has reference to the view (the way to communicate between them is using listeners)
 */
public interface ODocView {
}
