/*
 * Declares one action, execute, which receives a ValidationHolder for a single field.
 */
package radio.fm.web.cbien.web._formvalidation;

public interface ValidationCallback {

    void execute(ValidationHolder validationHolder);
}
