package de.dfki.util.xmlrpc.conversion;

import de.dfki.util.xmlrpc.XmlRpc;
import de.dfki.util.xmlrpc.common.ApiParameter;
import de.dfki.util.xmlrpc.common.MethodSignature;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.logging.Logger;

/**
 * XmlRpcBeanConverter
 * <p>
 * Converter for bean classes with a public zero-argument constructor and at
 * least one public getter/setter pair.
 * </p>
 * The XML-RPC representation is a struct mapping property names to values.
 * </p>
 */
public class XmlRpcBeanConverter implements ParameterConverter<Object, Map<String,Object>> {

    private static Logger mLog = Logger.getLogger(XmlRpcBeanConverter.class.getName());
    
    //the class we are a converter for
    private Class<?> mTargetClass;
    
    //the bean properties of the mTargetClass
    private Collection<PropertyDescriptor> mDescriptors;
    
    //constructor of our target bean
    private Constructor<?> mBeanConstructor;

    /**
     * get the log
     * @return the log for logging
     */
    public static Logger log() {
      return mLog;
    }

 
    /**
     * Create a new converter instance for the given bean class.
     *
     * @param targetClass the bean class to convert
     */
    public XmlRpcBeanConverter(Class<?> targetClass) throws TypeConversionException {
        // mTargetClass must be set first, because filterProperties and getBeanInfo both read it.
        mTargetClass = targetClass;

        try {
          // filterProperties stores its result in mDescriptors, so the return value can be ignored
          // here.
          this.filterProperties(getBeanInfo().getPropertyDescriptors());
        } catch (IntrospectionException e) {
          throw new TypeConversionException("Unable to get bean properties: ", e);
        }
        
        // Rejects beans with only read-only or write-only properties, so every kept descriptor has
        // both a getter and a setter.
        if (getPropertyDescriptors().isEmpty()) {
          throw new TypeConversionException("'" + targetClass +
              "' is not a valid XmlRpcBean class. At least " +
              "one public getter/setter pair expected.");
        }
        
    
        // Called only for its side effect: construction fails early if there is no public
        // zero-argument constructor, and the constructor is cached for createFrom.
        getBeanConstructor();
    }

    @Override
    public XmlRpc.Type getXmlRpcRepresentationType() {
      return XmlRpc.Type.STRUCT;
    }

    public Map<String,Object> toXmlRpc(Object param) throws TypeConversionException {
      if (param == null) {
        return null;
      }
      
      // Keys are property display names. A getter that returns null still gets an entry, with
      // whatever the type converter returns for null.
      final Map<String,Object> result = new HashMap<String,Object>();
     
      final Collection<PropertyDescriptor> desciptors = getPropertyDescriptors();
      for (PropertyDescriptor d : desciptors) {
            
        final Method beanMethod = d.getReadMethod();
               
        MethodSignature sig = MethodSignature.createFromMethod(beanMethod);
        ApiParameter parameter = sig.getReturnParameter();
        try {
            Object o = beanMethod.invoke(param);
            result.put(d.getDisplayName(),
                XmlRpc.getTypeConverter().convertToXmlRpcRepresentation(parameter, o));
        } catch (Exception e) {
            throw new TypeConversionException(
                    "Error getting bean values with method '" + beanMethod + ":", e);
        }
      }
      
      return result;
    }

    
    /**
     * Create an instance of user interface type result from the given
     * XML-RPC defined parameter.
     *
     * @param xmlRepresentation an instance of the XML-RPC represenation class
     * @return the converted parameter
     * @throws TypeConversionException
     */
    public Object createFrom(Map<String,Object> xmlRepresentation) throws TypeConversionException {
        if (xmlRepresentation == null) {
            return null;
        }
        
        // Errors inside the loop are kept in ex and thrown after it. Throwing them inside the try
        // would make the outer catch wrap them a second time.
        TypeConversionException ex = null;
        Object newObject = null;
   
        //create the new instance
        try {
          final Constructor<?> ctor = getBeanConstructor();
          newObject = ctor.newInstance();
        } catch (InvocationTargetException e) {
          // Reports the constructor's own exception rather than the reflection wrapper.
          throw new TypeConversionException("Creating an instance of '" +
              mTargetClass + "' failed.", e.getCause());
        } catch (Exception e) {
          throw new TypeConversionException("Creating an instance of '" +
              mTargetClass + "' failed.", e);
        }
                
        //initialize the objects
        try {
            for (Map.Entry<String,Object> entry : xmlRepresentation.entrySet()) {
                // Matching is case-insensitive and the first match wins. Properties absent from
                // the map keep the values the constructor set. One unknown key aborts the whole
                // conversion.
                final PropertyDescriptor d = getDescriptorForProperty(entry.getKey());
                if (d == null) {
                    ex = new TypeConversionException("Cannot find a property description for" +
                                " property '" + entry.getKey() + "'. Maybe no proper getter/setter pair?");
                    break;
                }
                final Method m = d.getWriteMethod();
                MethodSignature sig = MethodSignature.createFromMethod(m);
                //should be only one parameter
                ApiParameter parameter = sig.getParameterAt(0);
                
                Object xmlRpcValue = entry.getValue();
            
                try {
                    Object value = XmlRpc.getTypeConverter().convertToUserRepresentation(parameter, xmlRpcValue);                                      
                    m.invoke(newObject, value);
                } catch (InvocationTargetException e) {
                    ex = new TypeConversionException("Error setting value for bean method " + m.getName() +
                            ": ", e.getCause());
                    break;
                } catch (Exception e) {
                    ex = new TypeConversionException("Error setting value for bean method " + m.getName() +
                            ": ", e);
                    break;
                }
            }
        } catch (Exception e) {
            // Reached only for failures outside the inner try, such as building the setter's
            // signature.
            throw new TypeConversionException("Error while converting bean from" +
                    " XML-RPC representation: " + xmlRepresentation, e);
        }
        if (ex != null) {
            throw ex;
        }
        return newObject;
    }

    
    // ---- BEAN UTILITIES ---

    /**
     * Fetch the zero-argument bean constructor.
     * @return the zero-argument constructor.
     * @throws TypeConversionException if there is no public zero-arg
     *         constructor or errors occured.
     */
    protected Constructor<?> getBeanConstructor() throws TypeConversionException {
        // The constructor is looked up once and reused by later calls.
        if (mBeanConstructor != null) {
            return mBeanConstructor;
        }        
        try {
            // getConstructor finds public constructors only.
            mBeanConstructor = mTargetClass.getConstructor();
        } catch (NoSuchMethodException e) {
            throw new TypeConversionException("'" + mTargetClass +
                "' does not have a public zero-argument constructor.");
        } catch (Exception e) {
          throw new TypeConversionException("Failed to obtain" +
              " constructor for '" + mTargetClass + "'.", e);
        }
        return mBeanConstructor;
    }
    
    /**
     * The {@link PropertyDescriptor Property descriptors} of the bean.
     * @return the filtered property descriptors.
     */
    public Collection<PropertyDescriptor> getPropertyDescriptors() {
      return mDescriptors;
    }

    /**
     * Get the descriptor for the given property.
     *
     * @param propertyName the property name
     * @return the descriptor for the given property or null if
     *         property is not supported
     */
    public PropertyDescriptor getDescriptorForProperty(String propertyName) {
      final Collection<PropertyDescriptor> desciptors = getPropertyDescriptors();
      for (PropertyDescriptor d : desciptors) {
        // Linear scan over the kept descriptors. "Name" and "name" resolve to the same property.
        if (d.getDisplayName().equalsIgnoreCase(propertyName)) {
          return d;
        }
      }
      return null;
    }
    
    /**
     * Filter property descriptors.
     * <p>
     * Filters the "class" property and all properties which do not provide
     * both a getter and a setter method.
     * </p>
     * @param sourceDescriptors the descriptors to filter
     * @return all property descriptors of the given bean class which support
     *         both read and write.
     */
    protected Collection<PropertyDescriptor> filterProperties(PropertyDescriptor[] sourceDescriptors) {
      // Only the first call filters. Later calls ignore sourceDescriptors and return the stored
      // collection.
      if (mDescriptors != null) {
        return mDescriptors;
      }
      
      mDescriptors = new LinkedList<PropertyDescriptor>();
      Collection<String> propertyNames = new LinkedList<String>();
      
      for (PropertyDescriptor d : sourceDescriptors) {
        
        // The property derived from getClass() is never mapped.
        if ("class".equals(d.getDisplayName())) {
          continue;
        }
        
        if ((d.getReadMethod() != null) && (d.getWriteMethod() != null)) {
          mDescriptors.add(d);
          propertyNames.add(d.getDisplayName());
        }
        
      }
      
      log().fine("XmlRpcBean '" + mTargetClass.getName() +
          "' supports following properties " + propertyNames);
      
      return mDescriptors;
    }
    
    /**
     * get bean info
     * @return the bean info for the target bean
     * @throws IntrospectionException
     */
    public BeanInfo getBeanInfo() throws IntrospectionException {
      final BeanInfo info =
        Introspector.getBeanInfo(mTargetClass);
      return info;
    }

}
