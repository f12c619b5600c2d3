package k0;

/** Stand-in for the consent SDK's request parameters (obfuscated k0.d_2) and their builder. */
public class d_2 {
	private d_2() {
	}

	/** Builder of the request parameters. */
	public static class a_2 {
		/** Adds an entry to the request; the stand-in asks no server, so it goes nowhere. */
		public a_2 b(String id) {
			return this;
		}

		public d_2 a() {
			return new d_2();
		}
	}
}
