// Play Billing stand-in: purchases query parameters; a() a builder, b(type), a() builds.
package S0;

public class h_2 {

    public static Builder a() { return new Builder(); }

    public static class Builder {

        public Builder b(String type) { return this; }

        public h_2 a() { return new h_2(); }
    }
}
