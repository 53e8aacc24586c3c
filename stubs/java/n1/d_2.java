// Stand-in for the FastBle library (not served here): any other failure, described by its text.
package n1;

public class d_2 extends a_2 {
    public d_2(String text) {
        super(102, text);
    }
}
