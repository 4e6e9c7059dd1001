// Play Billing stand-in: acknowledge parameters; b() a builder, b(token), a() builds.
package S0;

public class a_2 {

    public String token;

    public static a_2 b() { return new a_2(); }

    public a_2 b(String token) { this.token = token; return this; }

    public a_2 a() { return this; }
}
