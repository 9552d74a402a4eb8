package de.dfki.util.xmlrpc.common;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.annotation.AnnotationException;
import de.dfki.util.xmlrpc.annotation.AnnotationUtils;
import de.dfki.util.xmlrpc.annotation.XmlRpcBean;
import de.dfki.util.xmlrpc.conversion.ConversionUtils;
import de.dfki.util.xmlrpc.conversion.Convertible;
import de.dfki.util.xmlrpc.conversion.NoParameterBoundConverter;
import de.dfki.util.xmlrpc.conversion.NoSeparateParameterConverter;
import de.dfki.util.xmlrpc.conversion.ParameterConverter;
import de.dfki.util.xmlrpc.conversion.ParameterConverterRegistry;
import de.dfki.util.xmlrpc.conversion.StandardXmlRpcTypeConverter;
import de.dfki.util.xmlrpc.conversion.TypeConversionException;
import de.dfki.util.xmlrpc.conversion.XmlRpcBeanConverter;
import de.dfki.util.xmlrpc.converters.EnumConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

/**
 * The <tt>ApiParameter</tt> is a wrapper class containing a parameter's
 * data type as it is used in the (Java) API. This class answers for example the
 * following questions
 * <ul>
 * <li>What is the java class as used in the api.</li>
 * <li>For what XML-RPC data type does this parameter act as a placeholder.</li>
 * <li>Does additional type information need to be transmitted?</li>
 * </ul>
 */
public class ApiParameter
{
    private static Logger mLog = Logger.getLogger(ApiParameter.class.getName());

    public static Logger log()
    {
        return mLog;
    }

    /**
     * Shared description for plain Object, typed XML-RPC compatible without a mapped type.
     */
    public static final ApiParameter OBJECT_API_PARAMETER;

    /**
     * Static initializers run in textual order, so this block runs before mAlreadyChecked is
     * assigned. Describing Object here must not reach validateConvertibleClass. A failure aborts
     * class initialization.
     */
    static
    {
        try
        {
            OBJECT_API_PARAMETER = ApiParameter.createFrom(Object.class);
        }
        catch (TypeConversionException e)
        {
            throw new RuntimeException(
                    "Failed to create ApiParameter for Object.class!", e);
        }
    }

    /**
     * Static ApiParameter factory to create a API parameter description based on
     * a java class.
     * <p>
     * This uses ApiParameter as a container for XML-RPC data type information
     * which is er, required to create instances from a parameter of this type
     * for example.
     * 
     * @param cls
     *            the java type for which a XML-RPC description should be
     *            created. While this class can be an arbitrary java type, this
     *            type is required to be compliant to the conversion rules
     *            specified in
     *            {@link StandardXmlRpcTypeConverter#mapJavaTypeToXmlRpcType(Class)}
     *            or it is required specify a further {@link XmlRpcBean} or
     *            {@link XmlRpc} annotation, which is able to specify the
     *            XML-RPC type.
     * @throws TypeConversionException
     */
    public static ApiParameter createFrom(Class<?> cls)
            throws TypeConversionException
    {
        // The class doubles as its own type, so no generic content information is available.
        // Annotations are passed as null.
        ApiParameter p = createFrom(null, cls, cls);
        return p;
    }

    public static ApiParameter createReturnParameter(Method m)
            throws TypeConversionException
    {
        // The generic return type carries the type arguments that describe container content, for
        // example the Bean in List<Bean>. The raw return type gives the class.
        ApiParameter param = createFrom(
                AnnotationUtils.getAnnotationsFrom(m),
                m.getGenericReturnType(), m.getReturnType());
        return param;
    }

    /**
     * Static ApiParameter factory to create a API parameter description. This
     * uses ApiParameter as a container for XML-RPC data type information which
     * is er, required to create instances from a parameter of this type for
     * example.
     * 
     * @param parameterAnnotations
     *            the list of annotations for the parameter. This list is not
     *            evaluated and may be <code>null</code>; the XmlRpc and
     *            {@link XmlRpcBean} annotations are read from the
     *            parameterApiClass.
     * @param parameterApiType
     *            the java type for which a XML-RPC description should be
     *            created. While this class can be an arbitrary java type, this
     *            type is required to be compliant to the conversion rules
     *            specified in
     *            {@link StandardXmlRpcTypeConverter#mapJavaTypeToXmlRpcType(Class)}
     *            or it is required specify a further {@link XmlRpcBean} or
     *            {@link XmlRpc} annotation, which is able to specify the
     *            XML-RPC type. The relationship between parameterApiType and
     *            parameterApiClass is not always obvious, as <em>parameterApiClass
     *            may be a generic type</em>.
     *            <p>
     *            Say we call <tt>public &lt;T&gt; void test(List&lt;T&gt; param)</tt>. Then
     *            we will have parameterApiClass == <em>List.class</em> and
     *            parameterApiType == <em>ParameterizedType for List&lt;T&gt;</em>.
     *            <p>
     *            In case we call <tt>public void test(String[] param)</tt>,
     *            then we will have parameterApiClass == String[] and
     *            parameterApiType == <em>Class representing String[]</em>.
     *            <p>
     *            In the simple case parameterApiClass == parameterApiType
     *            represents an instance of Class.
     *            <p>
     * @throws TypeConversionException
     */
    public static ApiParameter createFrom(Annotation[] parameterAnnotations,
            Type parameterApiType, Class<?> parameterApiClass)
            throws TypeConversionException
    {
        boolean isXmlRpcCompatible = false;
        Class<? extends ParameterConverter<?, ?>> separateConverterCls = null;
        XmlRpc.Type xmlRpcType = null;
        Class<? extends Convertible<?>> convertableCls = null;
        ParameterConverter<?, ?> converter = null;
        ApiParameter containerContent = null;

        // handle null parameters
        {
            // A missing type is an error, but a missing class is derived from the type.
            if (parameterApiType == null)
            {
                throw new TypeConversionException(
                        "Cannot create ApiParameter description without type!");
            }
            if (parameterApiClass == null)
            {
                parameterApiClass = getClassFromType(parameterApiType);
            }
        }

        xmlRpcType = StandardXmlRpcTypeConverter
                .mapJavaTypeToXmlRpcType(parameterApiClass);
        // Object counts as compatible even though no XML-RPC type maps to it. It can therefore
        // pass the final check with a null type.
        if (xmlRpcType != null || Object.class.equals(parameterApiClass))
        {
            isXmlRpcCompatible = true;
        }
        // Arrays without a direct mapping become ARRAY and still get a content description below.
        if (xmlRpcType == null && parameterApiClass.isArray())
        {
            isXmlRpcCompatible = true;
            xmlRpcType = XmlRpc.Type.ARRAY;
        }

        {
            // Content is described recursively, one ApiParameter per nesting level. For example,
            // List<List<String>> yields List, then List, then String.
            Type contentType = getContentType(parameterApiType);
            // base64 content is a plain byte array without a content description
            if (contentType != null
                    && xmlRpcType != XmlRpc.Type.BASE64)
            {
                // A type variable or wildcard as content resolves through getClassFromType, often
                // to Object.
                containerContent = createFrom(new Annotation[0], contentType,
                        getClassFromType(contentType));
            }
        }

        XmlRpcBean xmlRpcBeanAnno = AnnotationUtils.getAnnotationForClass(
                parameterApiClass, XmlRpcBean.class);
        // Type decisions are made in order: bean annotation, then XmlRpc annotation, then
        // converter. A later step overrides an earlier one.
        if (xmlRpcBeanAnno != null)
        {
            // If a class is annotated as an XmlRpcBean, then it can be
            // converted to an XML-RPC Struct
            xmlRpcType = XmlRpc.Type.STRUCT;
            /*
             * register a bean converter for this class right away.
             */
            try
            {
                ParameterConverter<?, ?> c = new XmlRpcBeanConverter(
                        parameterApiClass);
                // This writes to the global registry on every description of the class. The
                // registry lookup further down then finds this bean converter, unless the class is
                // an array or has a convertible.
                ParameterConverterRegistry.setParameterConverterForClass(
                        parameterApiClass, c);
                /*
                 * check if there are converter mappings where this
                 * parameterApiClass is involved. e.g. if
                 * parameterApiClass is a bean from another package and
                 * we specified the bean type as a generic argument such
                 * as <br/> List&lt;Bean&gt; where Bean is converted by
                 * another parameter converter.
                 */
                ParameterConverterRegistry
                        .readParameterConverterMappingsFromApiClass(parameterApiClass);
            }
            catch (Exception e)
            {
                throw new TypeConversionException(
                        "Error creating bean converter:", e);
            }
        }

        de.dfki.util.xmlrpc.annotation.XmlRpc xmlRpcAnno = AnnotationUtils
                .getAnnotationForClass(parameterApiClass,
                        de.dfki.util.xmlrpc.annotation.XmlRpc.class);
        if (xmlRpcAnno != null)
        {
            // concrete() and converter() use the sentinel classes NoParameterBoundConverter and
            // NoSeparateParameterConverter to mean "not given".
            xmlRpcType = xmlRpcAnno.type();
            convertableCls = xmlRpcAnno.concrete();
            separateConverterCls = xmlRpcAnno.converter();

            // If neither is given, the annotated class itself must be the Convertible. If both are
            // given, the annotation is rejected.
            boolean usesConvertible = !convertableCls
                    .equals(NoParameterBoundConverter.class);
            boolean usesConverter = !separateConverterCls
                    .equals(NoSeparateParameterConverter.class);
            boolean isConvertable = !usesConvertible && !usesConverter;
            if (usesConvertible && usesConverter)
            {
                throw new AnnotationException(
                        "Parameter can only be either a convertible or use a parameter converter, not both at the same time!");
            }
            if (isConvertable)
            {
                // The annotated class becomes its own convertible class.
                convertableCls = validateConvertibleClass(
                        parameterApiClass, xmlRpcType);
            }
            else if (usesConvertible)
            {
                // convertableCls already holds the concrete class, so the returned value is not
                // needed.
                validateConvertibleClass(convertableCls, xmlRpcType);
            }
            else if (usesConverter)
            {
                checkParameterConverter(separateConverterCls, xmlRpcType);
            }
        }

        /*
         * check if some parameter converter is requested or can be automatically
         * found.
         */
        {
            // separateConverterCls may be null here, or the sentinel from the annotation.
            converter = ParameterConverterRegistry
                    .getParameterConverterInstance(separateConverterCls,
                            parameterApiClass);

            // The registry is only asked when nothing more specific was chosen. Arrays are left to
            // their content description.
            if (converter == null && convertableCls == null
                    && !parameterApiClass.isArray())
            {
                converter = ParameterConverterRegistry
                        .getParameterConverterForClass(parameterApiClass);
            }

            // Enums without a registered converter always get an EnumConverter as a fallback.
            if (converter == null && parameterApiClass.isEnum())
            {
                converter = new EnumConverter(parameterApiClass);
            }

            if (converter != null)
            {
                // A converter's representation type overrides the type from mapping, bean or
                // annotation.
                xmlRpcType = converter.getXmlRpcRepresentationType();
            }
        }

        // This fails only when there is neither a type nor compatibility. Object and arrays never
        // reach the throw.
        if (xmlRpcType == null && !isXmlRpcCompatible)
        {
            throw new TypeConversionException(
                    "Cannot find a XML-RPC compliant type conversion for class "
                            + parameterApiClass.getName()
                            + ". Maybe missing annotation?");
        }

        ApiParameter param = new ApiParameter(xmlRpcType, parameterApiClass,
                converter, convertableCls, isXmlRpcCompatible, containerContent);
        return param;
    }

    /**
     * Holds classes that passed validation. It is never cleared and is keyed by class only, so a
     * class validated for one XML-RPC type is accepted for any later type without a check.
     */
    private static Set<Class<?>> mAlreadyChecked = new HashSet<Class<?>>();

    @SuppressWarnings("unchecked")
    public static Class<? extends Convertible<?>> validateConvertibleClass(
            Class<?> cls, XmlRpc.Type xmlRpcType) throws TypeConversionException
    {
        // Cached classes skip both the Convertible check and the constructor check.
        if (mAlreadyChecked.contains(cls))
        {
            return (Class<? extends Convertible<?>>) cls;
        }
        if (!Convertible.class.isAssignableFrom(cls))
        {
            throw new InvalidConverterException(cls + " must implement "
                    + Convertible.class);
        }

        Constructor<?> ctor = ConversionUtils.findConvertableConstructor(cls,
                xmlRpcType);
        if (ctor == null)
        {
            throw new InvalidConverterException(cls
                    + " must have a public single argument constructor "
                    + "which consumes a parameter of type "
                    + xmlRpcType.getCorrespondingParameterType());
        }

        // A class is added only after both checks pass, so a failing class is checked again on
        // every call.
        mAlreadyChecked.add(cls);

        return (Class<? extends Convertible<?>>) cls;
    }

    /**
     * The converter class must implement ParameterConverter and have a public no-argument
     * constructor. The constructor is only looked up, never invoked.
     */
    public static void checkParameterConverter(
            Class<? extends ParameterConverter<?, ?>> cls, XmlRpc.Type xmlRpcType)
            throws TypeConversionException
    {
        if (!ParameterConverter.class.isAssignableFrom(cls))
        {
            throw new InvalidConverterException(cls + " must implement "
                    + ParameterConverter.class);
        }

        try
        {
            cls.getConstructor();
        }
        catch (SecurityException e)
        {
            throw new InvalidConverterException(
                    "Cannot access constructor of parameter converter '" + cls
                            + "'", e);
        }
        catch (NoSuchMethodException e)
        {
            throw new InvalidConverterException(
                    "Parameter converter '" + cls
                            + "' does not have a public noarg constructor");
        }
    }

    /**
     * Reduces a reflective type to a class. For example, List<String> gives List, List<String>[]
     * gives List[], and "? extends Number" gives Number. Type variables give Object.
     */
    private static Class<?> getClassFromType(Type type)
    {
        assert type != null;
        if (type instanceof Class<?>)
        {
            return (Class<?>) type;
        }
        else if (type instanceof ParameterizedType)
        {
            ParameterizedType pt = (ParameterizedType) type;
            Type t = pt.getRawType();
            return getClassFromType(t);
        }
        else if (type instanceof GenericArrayType)
        {
            GenericArrayType gat = (GenericArrayType) type;
            Type t = gat.getGenericComponentType();

            Class<?> componentCls = getClassFromType(t);
            // A zero-length array is created only to obtain the array class for the component.
            Object o = Array.newInstance(componentCls, 0);
            return o.getClass();
        }
        else if (type instanceof WildcardType)
        {
            WildcardType wct = (WildcardType) type;
            Type upperBounds[] = wct.getUpperBounds();

            // Only the first upper bound is used. For "? super X" the upper bound is Object.
            if (upperBounds.length >= 1)
            {
                return getClassFromType(upperBounds[0]);
            }
        }
        // Type variables and anything unresolved fall back to Object.
        return Object.class;
    }

    /**
     * Returns the element type of a container, or null for a non-array class or a type without
     * arguments.
     */
    private static Type getContentType(Type type)
    {
        if (type instanceof ParameterizedType)
        {
            ParameterizedType pt = (ParameterizedType) type;
            Type typeArgs[] = pt.getActualTypeArguments();

            Type t = null;

            if (typeArgs.length >= 1)
            {
                // The last type argument is taken, so Map<String, Integer> gives Integer, meaning
                // the values, not the keys.
                t = typeArgs[typeArgs.length - 1];
            }
            return t;
        }
        else if (type instanceof GenericArrayType)
        {
            GenericArrayType gat = (GenericArrayType) type;
            Type t = gat.getGenericComponentType();
            return t;
        }
        else if (type instanceof Class)
        {
            Class<?> cls = (Class<?>) type;
            if (cls.isArray())
            {
                Type t = cls.getComponentType();
                return t;
            }
        }
        return null;
    }

    /**
     * The call-side description uses the parameter type of the XML-RPC type. The return-side
     * description below uses its base type. Neither has a converter or content.
     */
    public static ApiParameter createCallParameterFrom(XmlRpc.Type xmlRpcType)
    {
        ApiParameter p = new ApiParameter(xmlRpcType,
                xmlRpcType.getCorrespondingParameterType(), null, null, true,
                null);
        return p;
    }

    public static ApiParameter createReturnParameterFrom(
            XmlRpc.Type xmlRpcType)
    {
        ApiParameter p = new ApiParameter(xmlRpcType,
                xmlRpcType.getCorrespondingBaseType(), null, null, true, null);
        return p;
    }

    /**
     * The check looks only at the value's type and ignores this parameter's description.
     */
    public boolean isEnumeration(Object value)
    {
        return value instanceof Enum<?>;
    }

    /**
     * Create a parameter description based on a given xmlRpcType, apiClass and
     * an optional separate parameter converter or parameter beans class.
     * 
     * @param xmlRpcType
     *            the XML-RPC data type corresponding to this parameter.
     * @param apiClass
     *            the java class as it is used in the API.
     * @param converter
     *            an optional instance of a separate parameter converter to
     *            convert between the XML-RPC and API java representation.
     * @param convertableCls
     *            an optional {@link Convertible} java class which
     *            represents a bridge between the api-repesentation of a class
     *            <tt>P</tt> and its XML-RPC representation as
     *            {@link XmlRpc.Type}. Usually the <tt>P</tt> itself should be
     *            this intermediate parameter bean implementing
     *            {@link Convertible}.
     * @param isXmlRpcCompatible
     *            wheter or not this API parameter is natively XML-RPC
     *            compatible.
     * @param containerConent
     *            the description of the contained elements if this parameter
     *            is a container, otherwise <code>null</code>.
     */
    ApiParameter(XmlRpc.Type xmlRpcType, Class<?> apiClass,
            ParameterConverter<?, ?> converter,
            Class<? extends Convertible<?>> convertableCls,
            boolean isXmlRpcCompatible, ApiParameter containerConent)
    {
        mXmlRpcType = xmlRpcType;
        mApiRepClass = apiClass;
        mSeparateConverter = converter;
        mConvertableCls = convertableCls;
        mIsXmlRpcCompatible = isXmlRpcCompatible;
        mContainerContent = containerConent;
    }

    public boolean isArray()
    {
        return this.getApiRepresentationClass().isArray();
    }

    public Class<?> getApiRepresentationClass()
    {
        return mApiRepClass;
    }

    /**
     * This setter and the other setters change fields used by hashCode and equals. An instance
     * must not be mutated while it is held in a hash-based collection.
     */
    public void setApiRepresentationClass(Class<?> apiClass)
    {
        mApiRepClass = apiClass;
    }

    public XmlRpc.Type getXmlRpcType()
    {
        return mXmlRpcType;
    }

    public void setXmlRpcType(XmlRpc.Type xmlRpcType)
    {
        mXmlRpcType = xmlRpcType;
    }

    public ParameterConverter<?, ?> getSeparateParameterConverter()
    {
        return mSeparateConverter;
    }

    public Class<? extends Convertible<?>> getConvertableClass()
    {
        return mConvertableCls;
    }

    public boolean isXmlRpcCompatible()
    {
        return mIsXmlRpcCompatible;
    }

    public void setXmlRpcCompatible(boolean isXmlRpcCompatible)
    {
        mIsXmlRpcCompatible = isXmlRpcCompatible;
    }

    public boolean usesConvertable()
    {
        return (getConvertableClass() != null && !getConvertableClass()
                .equals(NoParameterBoundConverter.class));
    }

    public ApiParameter getContainerContent()
    {
        return mContainerContent;
    }

    /**
     * All six fields take part, so content descriptions are compared recursively. Converters count
     * as equal only if their own equals says so.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((mApiRepClass == null) ? 0 : mApiRepClass.hashCode());
        result = prime
                * result
                + ((mContainerContent == null) ? 0 : mContainerContent
                        .hashCode());
        result = prime
                * result
                + ((mConvertableCls == null) ? 0 : mConvertableCls.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (mIsXmlRpcCompatible ? 1231 : 1237);
        result = prime
                * result
                + ((mSeparateConverter == null) ? 0 : mSeparateConverter
                        .hashCode());
        result = prime * result
                + ((mXmlRpcType == null) ? 0 : mXmlRpcType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ApiParameter other = (ApiParameter) obj;
        if (mApiRepClass == null)
        {
            if (other.mApiRepClass != null)
                return false;
        }
        else if (!mApiRepClass.equals(other.mApiRepClass))
            return false;
        if (mContainerContent == null)
        {
            if (other.mContainerContent != null)
                return false;
        }
        else if (!mContainerContent.equals(other.mContainerContent))
            return false;
        if (mConvertableCls == null)
        {
            if (other.mConvertableCls != null)
                return false;
        }
        else if (!mConvertableCls.equals(other.mConvertableCls))
            return false;
        if (mIsXmlRpcCompatible != other.mIsXmlRpcCompatible)
            return false;
        if (mSeparateConverter == null)
        {
            if (other.mSeparateConverter != null)
                return false;
        }
        else if (!mSeparateConverter.equals(other.mSeparateConverter))
            return false;
        if (mXmlRpcType != other.mXmlRpcType)
            return false;
        return true;
    }

    @Override
    public String toString()
    {
        String s = "ApiParameter(" + mXmlRpcType + "," + mApiRepClass + ","
                + mSeparateConverter + "," + mConvertableCls + ","
                + mIsXmlRpcCompatible + "," + mContainerContent + ")";
        return s;
    }

    private XmlRpc.Type mXmlRpcType;
    private Class<?> mApiRepClass;
    private ParameterConverter<?, ?> mSeparateConverter;
    private Class<? extends Convertible<?>> mConvertableCls;
    private ApiParameter mContainerContent;
    private boolean mIsXmlRpcCompatible;

}
