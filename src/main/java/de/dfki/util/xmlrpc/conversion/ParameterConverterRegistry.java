package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.annotation.AnnotationUtils;
import de.dfki.util.xmlrpc.annotation.ConverterMappings;
import de.dfki.util.xmlrpc.annotation.Mapping;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameter converters registered for API classes, shared by all clients and handlers.
 */
public class ParameterConverterRegistry
{
    private static final Map<Class<?>, ParameterConverter<?, ?>> mConverters =
            new HashMap<Class<?>, ParameterConverter<?, ?>>();

    public static synchronized void setParameterConverterForClass(Class<?> cls, ParameterConverter<?, ?> converter)
    {
        mConverters.put(cls, converter);
    }

    /**
     * @return the converter registered for cls, or null
     */
    public static synchronized ParameterConverter<?, ?> getParameterConverterForClass(Class<?> cls)
    {
        return mConverters.get(cls);
    }

    /**
     * Creates an instance of the converter class, through its constructor taking the API class
     * (as EnumConverter has one) or else its no-argument constructor.
     *
     * @return the converter, or null if no converter class is named
     */
    public static ParameterConverter<?, ?> getParameterConverterInstance(
            Class<? extends ParameterConverter<?, ?>> converterClass, Class<?> apiClass)
            throws TypeConversionException
    {
        if (converterClass == null || converterClass.equals(NoSeparateParameterConverter.class))
        {
            return null;
        }
        try
        {
            try
            {
                return converterClass.getConstructor(Class.class).newInstance(apiClass);
            }
            catch (NoSuchMethodException e)
            {
                return converterClass.getConstructor().newInstance();
            }
        }
        catch (Exception e)
        {
            throw new TypeConversionException("Cannot create parameter converter " + converterClass, e);
        }
    }

    /**
     * Registers an instance of each converter that the {@link ConverterMappings} of cls, its
     * interfaces or superclasses map to a class.
     */
    public static void readParameterConverterMappingsFromApiClass(Class<?> cls) throws TypeConversionException
    {
        ConverterMappings mappings = AnnotationUtils.getAnnotationForClass(cls, ConverterMappings.class);
        if (mappings == null)
        {
            return;
        }
        for (Mapping m : mappings.value())
        {
            setParameterConverterForClass(m.type(), getParameterConverterInstance(m.converter(), m.type()));
        }
    }

    private ParameterConverterRegistry()
    {
    }
}
