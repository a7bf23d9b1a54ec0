package danger.util;

/** Factory for various higher level util services
 *
 */
public abstract class UtilFactory {

	/** Create a new ZLib byte inflater. */
	abstract public InflaterImpl makeInflaterImpl(boolean z);
	abstract public InflaterImpl makeInflaterImpl();

	/** Create a new Adler32 calculator. */
	abstract public Adler32Impl makeAdler32Impl();

	/**
	 * A single global factory; getFactory returns null until a factory is installed.
	 */
	public static void installFactory(UtilFactory factory) {
		sFactory = factory;
	}

	public static UtilFactory getFactory() {
		return sFactory;
	}

	private static UtilFactory sFactory;
}
