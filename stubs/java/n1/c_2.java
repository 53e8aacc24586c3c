// Stand-in for the FastBle library (not served here): no answer within the set time.
package n1;

public class c_2 extends a_2 {
    public c_2() {
        super(100, "Timeout Exception Occurred!");
    }
}
