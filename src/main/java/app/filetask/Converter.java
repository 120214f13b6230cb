package app.filetask;

/**
 * For straightforward converting objects to some type.
 * 
 * @param <I> Raw data type to convert
 * @param <O> Converted data type
 */
public interface Converter<I, O> {
	/**
	 * Maps one input value to its converted form. Null handling is left to each implementation.
	 */
	public O apply(I data);
}
