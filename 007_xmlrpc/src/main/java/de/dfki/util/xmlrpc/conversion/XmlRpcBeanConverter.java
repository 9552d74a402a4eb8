package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.ApiParameter;
import de.dfki.util.xmlrpc.common.MethodSignature;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Maps a bean to a struct keyed by property display name. The reverse direction goes through the
 * public no-argument constructor and the setters.
 */
public class XmlRpcBeanConverter implements ParameterConverter<Object, Map<String, Object>> {

    /*
     * ============================================================================
     * CLASS/STATIC MEMBERS
     * ============================================================================
     */

    private static Logger mLog = Logger.getLogger(XmlRpcBeanConverter.class.getName());

    /*
     * ============================================================================
     * MEMBERS
     * ============================================================================
     */

    private Class<?> mTargetClass;
    private Collection<PropertyDescriptor> mDescriptors;

    /*
     * ============================================================================
     * CONSTRUCTORS
     * ============================================================================
     */

    public static Logger log() {
        return mLog;
    }

    public XmlRpcBeanConverter(Class<?> targetClass) throws Exception {
        this.mTargetClass = targetClass;
        // Introspection runs once per converter, and its failure aborts construction.
        filterProperties(getBeanInfo().getPropertyDescriptors());
    }

    @Override
    public XmlRpc.Type getXmlRpcRepresentationType() {
        return XmlRpc.Type.STRUCT;
    }

    @Override
    public Object createFrom(Map<String, Object> xmlRepresentation) throws TypeConversionException {
        if (xmlRepresentation == null) {
            return null;
        }
        TypeConversionException ex = null;
        Object newObject = null;
        try {
            // The target class needs a public no-argument constructor, or every conversion fails.
            Constructor<?> ctor = mTargetClass.getConstructor();
            newObject = ctor.newInstance();
            for (Map.Entry<String, Object> entry : xmlRepresentation.entrySet()) {
                // Property names match ignoring case. A key with no matching property makes the
                // whole conversion fail.
                PropertyDescriptor d = getDescriptorForProperty(entry.getKey());
                // XXX: In general a bean may also provide some other "set" methods.
                Method m = d.getWriteMethod();
                MethodSignature sig = MethodSignature.createFromMethod(m);
                // The setter's only parameter gives the type the struct value is converted to.
                ApiParameter parameter = sig.getParameterAt(0);
                Object xmlRpcValue = entry.getValue();
                try {
                    Object value = XmlRpc.getTypeConverter().convertToUserRepresentation(parameter, xmlRpcValue);
                    m.invoke(newObject, value);
                } catch (Exception e) {
                    // The first failing setter stops the loop. The exception is thrown after the
                    // outer try so that the outer catch does not replace it and its cause is kept.
                    ex = new TypeConversionException("Error getting value for bean method " + m.getName() + ":", e);
                    break;
                }
            }
        } catch (Exception e) {
            throw new TypeConversionException("Error while converting bean from XML-RPC representation: " + xmlRepresentation);
        }
        if (ex != null) {
            throw ex;
        }
        return newObject;
    }

    @Override
    public Map<String, Object> toXmlRpc(Object param) throws TypeConversionException {
        if (param == null) {
            return null;
        }
        // HashMap, so struct members come out in no fixed order.
        Map<String, Object> result = new HashMap<String, Object>();
        Collection<PropertyDescriptor> desciptors = getPropertyDescriptors();
        for (PropertyDescriptor d : desciptors) {
            Method beanMethod = d.getReadMethod();
            MethodSignature sig = MethodSignature.createFromMethod(beanMethod);
            ApiParameter parameter = sig.getReturnParameter();
            try {
                Object o = beanMethod.invoke(param);
                // Keys are display names; createFrom matches them ignoring case, so a map produced
                // here can be read back.
                result.put(d.getDisplayName(), XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(parameter, o));
            } catch (Exception e) {
                throw new TypeConversionException("Error getting bean values with method '" + beanMethod + ":", e);
            }
        }
        return result;
    }

    public Collection<PropertyDescriptor> getPropertyDescriptors() {
        return mDescriptors;
    }

    public PropertyDescriptor getDescriptorForProperty(String propertyName) {
        Collection<PropertyDescriptor> desciptors = getPropertyDescriptors();
        for (PropertyDescriptor d : desciptors) {
            if (d.getDisplayName().equalsIgnoreCase(propertyName)) {
                return d;
            }
        }
        return null;
    }

    protected Collection<PropertyDescriptor> filterProperties(PropertyDescriptor[] sourceDesriptors) {
        // The descriptors are computed once. Later calls return the cached list and ignore their
        // argument.
        if (mDescriptors != null) {
            return mDescriptors;
        }
        mDescriptors = new LinkedList<PropertyDescriptor>();
        Collection<String> propertyNames = new LinkedList<String>();
        for (PropertyDescriptor d : sourceDesriptors) {
            // The "class" property is dropped by name, even if the bean defines a matching setter.
            if ("class".equals(d.getDisplayName())) {
                // getClass() must be removed from the list of known properties
                continue;
            }
            // Only read-write properties are kept, so read-only or write-only properties are
            // neither sent nor accepted.
            if (d.getReadMethod() != null && d.getWriteMethod() != null) {
                mDescriptors.add(d);
                propertyNames.add(d.getDisplayName());
            }
        }
        log().fine("XmlRpcBean '" + mTargetClass.getName() + "' supports following properties " + propertyNames);
        return mDescriptors;
    }

    public BeanInfo getBeanInfo() throws IntrospectionException {
        BeanInfo info = Introspector.getBeanInfo(mTargetClass);
        return info;
    }

}
