/*
 * Empty base type for payloads handed to request tasks.
 */
package nl.elvemex.lib.api.request;

public abstract class Request {
}
