/*
 * Declares an empty upload settings class with no fields or methods.
 */
package welvedor.upload;

public class UploadSettings {

}
