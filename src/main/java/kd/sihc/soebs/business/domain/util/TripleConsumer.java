/*
 * Functional interface that accepts three arguments and returns nothing, usable as a lambda
 * target.
 */
package kd.sihc.soebs.business.domain.util;

/**
 * 三参数消费函数
 *
 * @param <T> 第一个参数类型
 * @param <U> 第二个参数类型
 * @param <V> 第三个参数类型
 */
@FunctionalInterface
public interface TripleConsumer<T, U, V> {

    void accept(T t, U u, V v);
}
