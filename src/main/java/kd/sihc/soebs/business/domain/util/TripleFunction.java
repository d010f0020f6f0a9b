/*
 * Functional interface that maps three arguments to one result, usable as a lambda target.
 */
package kd.sihc.soebs.business.domain.util;

/**
 * 三参数函数
 *
 * @param <T> 第一个参数类型
 * @param <U> 第二个参数类型
 * @param <V> 第三个参数类型
 * @param <R> 返回值类型
 */
@FunctionalInterface
public interface TripleFunction<T, U, V, R> {

    R apply(T t, U u, V v);
}
