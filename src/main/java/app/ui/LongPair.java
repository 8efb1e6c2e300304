package app.ui;

/**
 * Two longs; boxed, so unset ones are null.
 */
public class LongPair {
	public Long start;
	public Long end;

	public LongPair(Long start, Long end) {
		this.start = start;
		this.end = end;
	}

}
