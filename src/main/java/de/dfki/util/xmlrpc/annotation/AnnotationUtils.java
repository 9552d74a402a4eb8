package de.dfki.util.xmlrpc.annotation;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

public class AnnotationUtils
{
    public static Annotation[] getAnnotationsFrom(Method m)
    {
        return m.getAnnotations();
    }

    /**
     * Looks for the annotation on the class, then on its interfaces, then on its superclass,
     * each searched the same way.
     *
     * @return the annotation, or null if none is found
     */
    public static <A extends Annotation> A getAnnotationForClass(Class<?> cls, Class<A> annotationClass)
    {
        if (cls == null)
        {
            return null;
        }
        A annotation = cls.getAnnotation(annotationClass);
        if (annotation != null)
        {
            return annotation;
        }
        for (Class<?> i : cls.getInterfaces())
        {
            annotation = getAnnotationForClass(i, annotationClass);
            if (annotation != null)
            {
                return annotation;
            }
        }
        return getAnnotationForClass(cls.getSuperclass(), annotationClass);
    }

    private AnnotationUtils()
    {
    }
}
