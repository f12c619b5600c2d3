package k0;

/** Stand-in for the consent SDK's form error (obfuscated k0.e_2): its code and message. */
public interface e_2 {
	int a();

	String b();
}
