// Stand-in for Google Play services: the options that a Google sign-in client holds.
package t2;

public class b_2 {
}
