/*
 * Search settings keyed by enums, such as a service's own option constants.
 */
package the.cool.mobile.image.search.api;

public class ImageSearchOptions extends GenericProperties {}
