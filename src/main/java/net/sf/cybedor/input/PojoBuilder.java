/*
 * Converts an arbitrary Java object into a Document by reflection. build makes a two-entry
 * document: a dictionary naming the object's class under "classname", then the tree that
 * buildElement returns for the object itself. buildElement recurses: scalar-like values become
 * StringElements from toString, Collections become ArrayElements of their converted members, and
 * anything else becomes a DictionaryElement keyed by its getters with the "get" prefix dropped.
 */
package net.sf.cybedor.input;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.sf.cybedor.core.ArrayElement;
import net.sf.cybedor.core.DictionaryElement;
import net.sf.cybedor.core.Document;
import net.sf.cybedor.core.IElement;
import net.sf.cybedor.core.JPListException;
import net.sf.cybedor.core.NameValuePair;
import net.sf.cybedor.core.StringElement;

public class PojoBuilder {
    /**
     * A null pojoObject fails with NullPointerException at getClass.
     */
    public Document build(Object pojoObject) throws JPListException {
        Document doc = new Document();

        DictionaryElement dict = new DictionaryElement();
        StringElement cvalue = new StringElement();
        cvalue.addContent(pojoObject.getClass().getName());
        dict.addContent(new NameValuePair("classname", cvalue));

        doc.addContent(dict);
        doc.addContent(buildElement(pojoObject));

        return doc;
    }

    private IElement buildElement(Object obj) throws JPListException {
        IElement element;

        // Boxed values report their wrapper class, so the valueOf test is what routes Integer,
        // String and similar types into a StringElement.
        if (obj.getClass().isPrimitive() || isPrimitiveWrapperObject(obj.getClass())) {
            StringElement selement = new StringElement();
            selement.addContent(obj.toString());
            element = selement;
        } else {
            // Members are converted in the collection's iteration order; a null member fails with
            // NullPointerException in the recursive getClass call.
            if (obj instanceof Collection) {
                ArrayElement aelement = new ArrayElement();

                for (Iterator it = ((Collection) obj).iterator(); it.hasNext();) {
                    Object arrayObj = it.next();
                    IElement aSubElement = buildElement(arrayObj);
                    aelement.addContent(aSubElement);
                }
                element = aelement;
            } else {
                DictionaryElement delement = new DictionaryElement();
                List publicAccessors = getPublicAccessors(obj.getClass());
                for (Iterator it = publicAccessors.iterator(); it.hasNext();) {
                    Method getMethod = (Method) it.next();
                    try {
                        // A getter that throws aborts the whole build with JPListException.
                        Object retVal = getMethod.invoke(obj);
                        // Null getter results are skipped, so the dictionary holds only properties
                        // that currently have a value.
                        if (retVal != null) {
                            // Example: a getter named getName gives the key "Name", and its value
                            // is converted by the same recursion.
                            delement.addContent(new NameValuePair(getMethod.getName().substring(3), buildElement(retVal)));
                        }
                    } catch (Exception e) {
                        // JPListException thrown by a nested buildElement call is caught here too,
                        // so a deep failure is wrapped once per level of nesting.
                        throw new JPListException("Failed to invoke " + getMethod.getName(), e);
                    }

                }
                element = delement;
            }
        }

        return element;
    }

    /**
     * Any class with a public method named valueOf, in any signature, counts as a scalar, so
     * String and enum types qualify besides the primitive wrappers.
     */
    private boolean isPrimitiveWrapperObject(Class clazz) {
        boolean isPrimitiveWrapper = false;
        Method[] methods = clazz.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals("valueOf")) {
                isPrimitiveWrapper = true;
                break;
            }
        }
        return isPrimitiveWrapper;
    }

    public List getPublicAccessors(Class clazz) {
        // Public methods, inherited ones included but Object's getClass; only those without
        // parameters are getters. The order of the methods is not fixed.
        Method[] methods = clazz.getMethods();
        List publicAccessors = new ArrayList();
        for (int i = 0; i < methods.length; i++) {
            // The name test is only a prefix check, so a method such as getaway also counts, and
            // its key becomes "away".
            if (methods[i].getName().startsWith("get") && Modifier.isPublic(methods[i].getModifiers())
                    && methods[i].getParameterTypes().length == 0 && methods[i].getDeclaringClass() != Object.class) {
                publicAccessors.add(methods[i]);
            }
        }
        return publicAccessors;
    }
}
