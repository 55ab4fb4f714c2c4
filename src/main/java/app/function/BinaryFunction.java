/*
 * Generic two-argument function contract whose argument and result types vary independently.
 */
package app.function;

public interface BinaryFunction<P1, P2, R> {
    R apply(P1 first, P2 second);

}
