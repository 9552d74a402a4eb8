package de.dfki.util.xmlrpc.annotation;

import de.dfki.util.xmlrpc.conversion.ParameterConverter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One entry of {@link ConverterMappings}: the converter for a class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Mapping
{
    Class<?> type();

    Class<? extends ParameterConverter<?, ?>> converter();
}
