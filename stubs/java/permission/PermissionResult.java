// Stand-in for the RxPermissions library (not served here): the answer for one permission.
package permission;

public class PermissionResult {
    public final String permission;
    public final boolean granted;
    /** Denied, and the system would show the rationale (the user did not choose "don't ask again"). */
    public final boolean rationale;

    public PermissionResult(String permission, boolean granted, boolean rationale) {
        this.permission = permission;
        this.granted = granted;
        this.rationale = rationale;
    }

    @Override
    public String toString() {
        return "PermissionResult{" + permission + ", granted=" + granted + ", rationale=" + rationale + "}";
    }
}
