// Stand-in for Google Play services' task completion listener.
package d.d.b.b.h;

public interface c_2<T> {
    void a(h<T> task);
}
