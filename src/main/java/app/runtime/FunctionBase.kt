package app.runtime

/**
 * Marks a function object. It declares no members: a Lambda keeps its arity private.
 */
public interface FunctionBase<out R> : Function<R>
