// Stand-in for Glide's request options class: the plain options of a.
package d.b.a.q;

public class f_2 extends a<f_2> {
}
