package radio.fm.web.cbien.web._formvalidation;

public class AwesomeValidation {

    private static boolean mAutoFocusOnFirstFailure = true;

    /**
     * When true the first failing field takes the focus.
     */
    public static boolean isAutoFocusOnFirstFailureEnabled() {
        return mAutoFocusOnFirstFailure;
    }
}
