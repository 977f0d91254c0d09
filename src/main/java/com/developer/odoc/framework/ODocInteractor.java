package com.developer.odoc.framework;

/**
 * The Interactor responsible for "bridging" the business logic to the presenter. The Interactor takes request from the presenter, fetches
 * the data from the repositories, processes it, and return the data back to the presenter so it can be displayed in the View.
 * <p>
 * The main function of the interactor is to isolate the business logic from other layers of the application, which include:
 * - The HTTP client used to make network request.
 * - Java Objects which represent the entities in the application (but not the concrete data model representation)
 * - The database
 * <p>
 * The interactor should not be used from anything but the presenter
 */
public interface ODocInteractor {
}
