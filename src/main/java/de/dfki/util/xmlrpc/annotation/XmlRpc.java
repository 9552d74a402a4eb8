package de.dfki.util.xmlrpc.annotation;

import de.dfki.util.xmlrpc.conversion.Convertible;
import de.dfki.util.xmlrpc.conversion.NoParameterBoundConverter;
import de.dfki.util.xmlrpc.conversion.NoSeparateParameterConverter;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as transported as the given XML-RPC type. Without concrete and converter the
 * class converts itself as a {@link Convertible}; concrete names the Convertible class to build
 * (e.g. for an interface); converter names a separate {@link ParameterConverter}. Only one of
 * the two may be given.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlRpc
{
    de.dfki.util.xmlrpc.XmlRpc.Type type();

    Class<? extends Convertible<?>> concrete() default NoParameterBoundConverter.class;

    Class<? extends ParameterConverter<?, ?>> converter() default NoSeparateParameterConverter.class;
}
