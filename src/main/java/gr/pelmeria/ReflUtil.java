package gr.pelmeria;

import gr.pelmeria.http.HTTPMethod;
import gr.pelmeria.http.InconsistentMethodMappingException;
import gr.pelmeria.http.MethodNotFoundException;
import gr.pelmeria.http.ResourceBinding;
import gr.pelmeria.http.annotation.BindToResource;
import gr.pelmeria.http.annotation.OmitImplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedExplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedImplicitResources;
import gr.pelmeria.http.annotation.OmitInheritedResources;
import gr.pelmeria.http.annotation.PathPrefix;
import gr.pelmeria.http.annotation.RestName;
import gr.pelmeria.test.SubTest;
import gr.pelmeria.test.Test;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers that turn handler methods into resource bindings and resolve request paths
 * against those bindings.
 */
public final class ReflUtil
{
	/**
	 * PRIM_TO_WRAPPED lets a primitive parameter accept its boxed value, since reflection passes
	 * arguments boxed.
	 */
	public static final List<Class<?>> PRIM = new LinkedList<Class<?>>();
	public static final Map<Class<?>, Class<?>> PRIM_TO_WRAPPED = new HashMap<Class<?>, Class<?>>();
	static
	{
		PRIM.add(boolean.class);
		PRIM.add(byte.class);
		PRIM.add(short.class);
		PRIM.add(char.class);
		PRIM.add(int.class);
		PRIM.add(long.class);
		PRIM.add(float.class);
		PRIM.add(double.class);
		
		PRIM_TO_WRAPPED.put(boolean.class, Boolean.class);
		PRIM_TO_WRAPPED.put(byte.class, Byte.class);
		PRIM_TO_WRAPPED.put(short.class, Short.class);
		PRIM_TO_WRAPPED.put(char.class, Character.class);
		PRIM_TO_WRAPPED.put(int.class, Integer.class);
		PRIM_TO_WRAPPED.put(long.class, Long.class);
		PRIM_TO_WRAPPED.put(float.class, Float.class);
		PRIM_TO_WRAPPED.put(double.class, Double.class);
	}
	
	/**
	 * Returns the first public method with this name whose arity equals params.size() and whose
	 * arguments, read by position under keys "0", "1", ..., fit its parameter types. Returns null
	 * if there is none.
	 */
	public static Method findMethod(Object obj, String name, Map<String, String> params)
	{
		METHOD_LOOP:
		for (Method m : obj.getClass().getMethods())
			if (m.getName().equals(name) && m.getParameterTypes().length == params.size())
			{
				Class<?>[] types = m.getParameterTypes();
				for (int j = 0; j < types.length; j++)
				{
					Object o = XMLUtil.toObject(params.get("" + j));
					if (types[j].isInstance(o) ||
							(types[j].isPrimitive() && PRIM_TO_WRAPPED.get(types[j]).isInstance(o))) continue;
					continue METHOD_LOOP;
				}
				return m;
			}
		return null;
	}
	
	
	/**
	 * Recursively searches the bindings for the handler chain matching the path,
	 * invoking each matched handler along the way.
	 */
	public static Object findInvokeRecursive(List<ResourceBinding> bindings, String path, HTTPMethod httpMethod, Map<String, String> params, String mimeType) throws MethodNotFoundException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, MalformedURLException
	{
		NEXT_RB:
		for (ResourceBinding rb : bindings)
		{
			Method m = rb.getHandlerMethod();
			/* Error foreword */
			final String eForeword = "Server error @ " + m.getDeclaringClass().getCanonicalName() + "#" + m.getName() + " (" + rb.getHandlerInstance().getClass().getCanonicalName() + "): ";
			
			/* Discover if path matches */
			final String PATH_PATTERN = "^/?" + rb.getFullPathPattern();
			// The trailing ".*" lets a binding match just a prefix of the path; the capture groups
			// are the path parameters.
			Pattern pathParamPattern = Pattern.compile(PATH_PATTERN + ".*");
			Matcher pathMatcher = pathParamPattern.matcher(path);
			if (!pathMatcher.matches()) continue;
			
			// Discover if we reached the last request part
			final String remainingPath = path.replaceFirst(PATH_PATTERN, "");
			final boolean isLastCall = remainingPath.length() <= 0 || remainingPath.equals("/");
			// Nothing was consumed, so recursing would retry the same path.
			if (!isLastCall && remainingPath.length() == path.length()) continue;
			
			// Check HTTP method if we are at last request part. Else check GET
			final HTTPMethod requiredHTTPMethod = isLastCall ? httpMethod : HTTPMethod.GET;
			if (!Arrays.asList(rb.getHttpMethods()).contains(requiredHTTPMethod)) continue;
			
			// Utilities
			List<String> consumedParams = new ArrayList<String>();
			
			// Gather arguments
			Class<?>[] paramTypes = m.getParameterTypes();
			Object[] paramsFound = new Object[paramTypes.length];
			
			// If this binding cannot take all the parameters received,
			// try the remaining bindings first
			if (paramTypes.length < params.size() + rb.getNumDiffPathParams())
			{
				try
				{
					List<ResourceBinding> remainingBinds = new LinkedList<ResourceBinding>(bindings);
					remainingBinds.remove(rb);
					return findInvokeRecursive(remainingBinds, path, httpMethod, params, mimeType);
				}
				catch (MethodNotFoundException e) {}
			}

			// Let argument discovery begin
			// (Also re-unescape x2F before passing it as parameter)
			
			// Path parameters
			for (int i = 1; i <= pathMatcher.groupCount(); i++)
			{
				String value = pathMatcher.group(i);
				// Path parameters cannot hold a raw slash ([^/]*), so an encoded %2F is turned
				// back into one here.
				value = value.replaceAll("%2(f|F)", Matcher.quoteReplacement("/"));

				// Group i maps to the handler parameter recorded at i - 1. A name repeated in the
				// path must give equal values each time.
				int paramIndex = rb.getHandlerParamIndex(i - 1);
				Object o;
				try
				{
					o = FormatUtil.fromString(value, paramTypes[paramIndex]);
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException(eForeword + "The value \"" + value + "\" in param with index " + paramIndex + " cannot be converted to " + paramTypes[paramIndex].getCanonicalName(), e.getCause());
				}
				if (paramsFound[paramIndex] != null && !paramsFound[paramIndex].equals(o))
					throw new IllegalArgumentException(eForeword + "The request \"" + path + "\" is invalid for the path pattern \"" + rb.getPathPattern() + "\", found 2 path params with the same id but different values.");
				paramsFound[paramIndex] = o;
			}
			
			// url parameters
			for (int paramIndex = 0; paramIndex < paramTypes.length; paramIndex++)
			{
				// Already filled from the path.
				if (paramsFound[paramIndex] != null) continue;
				
				String value = null;
				// If the last request part is a PUT, just try to find a value with an unrecognizable key
				if (requiredHTTPMethod == HTTPMethod.PUT)
				{
					// A PUT body has no usable key, so whichever entry the map iterates first is
					// taken. With several params, the choice depends on map order.
					if (params.isEmpty()) continue NEXT_RB;
					String name = params.entrySet().iterator().next().getKey();
					value = params.get(name);
					consumedParams.add(name);
				}
				// Else policy dictates that we must match the corresponding query parameter
				else
				{
					String name = rb.getHttpParamNames()[paramIndex];
					value = params.get(name);
					consumedParams.add(name);
				}
				// A missing or unconvertible value rejects this binding, not the whole request.
				if (value == null) continue NEXT_RB;
				Object o;
				try
				{
					o = validateAndUnmarshall(value, mimeType, paramTypes[paramIndex]);
				}
				catch (Exception e)
				{
					continue NEXT_RB;
				}
				paramsFound[paramIndex] = o;
			}
			
			// Invoke method
			Object newRoot = methodInvoke(m, rb.getHandlerInstance(), paramsFound);
			
			// If this invocation is for the last request part, then we are done.
			if (isLastCall) return newRoot;
			
			// If newRoot is null, there is no way we can support further calls
			if (newRoot == null)
				continue;
			
			// Else remove consumed parameters (from a copy, which the remaining bindings don't see) and contine
			Map<String, String> remainingParams = new HashMap<String, String>(params);
			for (String key : consumedParams)
				remainingParams.remove(key);
			
			List<ResourceBinding> newBindings = bindings;
			// Get bindings from newRoot (if it changed)
			if (newRoot != rb.getHandlerInstance())
			{
				List<Method> methods = getMethodSearchSpace(newRoot.getClass());
				// Convert methods to resource bindings
				newBindings = ReflUtil.getResourceBindings(methods, newRoot);
			}
			
			// And recurse!
			try
			{
				return findInvokeRecursive(newBindings, remainingPath, httpMethod, remainingParams, mimeType);
			}
			catch (MethodNotFoundException e) {}
		}
		// Recursive callers catch this and move on to their next binding.
		throw new MethodNotFoundException("Method not found for \"" + path + "\"");
	}

	/**
	 * Interface methods of every class in the chain come first, then the class chain itself. A
	 * class's OmitInherited annotations apply only to what lies above it.
	 */
	public static List<Method> getMethodSearchSpace(Class<?> superCls)
	{
		ArrayList<Method> methods = new ArrayList<Method>();
		
		// First, walk the tree for methods
		if (!superCls.isInterface() && superCls.getInterfaces() != null)
		{
			boolean omitsInhImplicit = false;
			boolean omitsInhExplicit = false;
			Class<?> cls = superCls;
			SEARCH_INTERFACE_ROOT:
			do
			{
				for (Class<?> superIface : cls.getInterfaces())
					addMethodsFromClassTree(superIface, methods, omitsInhImplicit, omitsInhExplicit);
				// These flags are updated after this class's interfaces are added, so they reach
				// only its superclasses' interfaces.
				omitsInhImplicit = omitsInhImplicit || cls.isAnnotationPresent(OmitInheritedImplicitResources.class);
				omitsInhExplicit = omitsInhExplicit || cls.isAnnotationPresent(OmitInheritedExplicitResources.class);
				if (cls.isAnnotationPresent(OmitInheritedResources.class))
					break SEARCH_INTERFACE_ROOT;
				else if (omitsInhImplicit && omitsInhExplicit)
					break SEARCH_INTERFACE_ROOT;
				cls = cls.getSuperclass();
			}
			while (cls != null);
		}
		addMethodsFromClassTree(superCls, methods);
		
		return methods;
	}
	
	public static void addMethodsFromClassTree(Class<?> superCls, ArrayList<Method> methods)
	{
		addMethodsFromClassTree(superCls, methods, false, false);
	}
	
	/**
	 * For an interface getSuperclass is null, so only that interface's own declared methods are
	 * added, not its superinterfaces.
	 */
	public static void addMethodsFromClassTree(Class<?> superCls, ArrayList<Method> methods, boolean omitsInhImplicit, boolean omitsInhExplicit)
	{
		Class<?> cls = superCls;
		SEARCH_SUPERCLASS_ROOT:
		do
		{
			addMethodsFrom(cls, methods, omitsInhImplicit, omitsInhExplicit);
			omitsInhImplicit = omitsInhImplicit || cls.isAnnotationPresent(OmitInheritedImplicitResources.class);
			omitsInhExplicit = omitsInhExplicit || cls.isAnnotationPresent(OmitInheritedExplicitResources.class);
			// OmitInheritedResources stops the walk after this class. Both flags set also stops
			// it, since addMethodsFrom would then add nothing.
			if (cls.isAnnotationPresent(OmitInheritedResources.class))
				break SEARCH_SUPERCLASS_ROOT;
			else if (omitsInhImplicit && omitsInhExplicit)
				break SEARCH_SUPERCLASS_ROOT;
			cls = cls.getSuperclass();
		}
		while (cls != null);
	}
	
	/**
	 * Scans declared methods of any visibility. While implicit resources are kept, every method is
	 * added, explicit or not. Otherwise only explicit ones are added, unless forceOmitExpl or the
	 * method's own OmitImplicitResources excludes them.
	 */
	public static void addMethodsFrom(Class<?> cls, ArrayList<Method> methods, boolean forceOmitImpl, boolean forceOmitExpl)
	{
		boolean omitsImplicit = false;
		boolean hasExplicitNote = false;
		// If class specifies that all its implicit bindings should be ommitted
		omitsImplicit = cls.isAnnotationPresent(OmitImplicitResources.class);
		for (Method m : cls.getDeclaredMethods())
		{
			hasExplicitNote = m.isAnnotationPresent(BindToResource.class);
			if (!(omitsImplicit || forceOmitImpl) ||					// Implicit resources are not omitted
				(hasExplicitNote && !forceOmitExpl &&					// Method is explicitly bound and explicit ones are kept
					!m.isAnnotationPresent(OmitImplicitResources.class))	// unless the method itself omits them
				)
				methods.add(m);
		}
	}
	
	public static List<ResourceBinding> getResourceBindings(List<Method> methods) throws IllegalArgumentException, InconsistentMethodMappingException
	{
		return getResourceBindings(methods, null);
	}

	/**
	 * Explicit bindings precede implicit ones. Duplicates, as ResourceBinding equality judges
	 * them, are dropped.
	 */
	public static List<ResourceBinding> getResourceBindings(List<Method> methods, Object handlerInstance) throws IllegalArgumentException, InconsistentMethodMappingException
	{		
		final LinkedHashSet<ResourceBinding> explBinds = new LinkedHashSet<ResourceBinding>();
		final LinkedHashSet<ResourceBinding> implBinds = new LinkedHashSet<ResourceBinding>();
		
		// We must re-check method consistency.
		// Since we know that the search space might contain overloaded methods,
		// it is possible that an overloaded method may have the same path patter,
		// but it is not valid
		final HashMap<String, List<Method>> wellMapped = new HashMap<String, List<Method>>(methods.size());
		final ArrayList<Map.Entry<Method, InconsistentMethodMappingException>> badlyMapped =
				new ArrayList<Map.Entry<Method, InconsistentMethodMappingException>>();
	
		for (Method m : methods)
		{
			ResourceBinding res = null;
			
			try
			{
				res = getResourceBindingFor(m, handlerInstance);
			}
			catch (InconsistentMethodMappingException imme)
			{
				badlyMapped.add(new AbstractMap.SimpleEntry<Method, InconsistentMethodMappingException>(m, imme));
			}
			if (res == null) continue;
			
			// Else append to resources
			if (res.isImplicitBinding())
			{
				implBinds.add(res);
			}
			else
			{
				explBinds.add(res);
			}

			if (!wellMapped.containsKey(m.getName()))
				wellMapped.put(m.getName(), new LinkedList<Method>());
			wellMapped.get(m.getName()).add(m);
		}
		
		// Second run required!
		for (Map.Entry<Method, InconsistentMethodMappingException> e : badlyMapped)
		{
			// This runs after every method is mapped, so all overloads are known. A failed method
			// is tolerated only if each mapped overload of that name has the same arity and
			// accepts its parameter types, e.g. a failed f(Integer) beside a mapped f(Number).
			List<Method> mapped = wellMapped.get(e.getKey().getName());
			// If not at all found, must throw exception
			if (mapped == null)
			{
				throw e.getValue();
			}
			
			// Else, every well mapped overload must be compatible with it
			for (Method m : mapped)
			{
				Class<?>[] types = m.getParameterTypes();
				Class<?>[] badlyMappedTypes = e.getKey().getParameterTypes();
				if (types.length != badlyMappedTypes.length)
					throw e.getValue();
				for (int i = 0; i < types.length; i++)
					if (!types[i].isAssignableFrom(badlyMappedTypes[i]))
						throw e.getValue();
			}
		}
		
		// And then return a list with the
		// order of insertion
		// (First add all explicit, then all implicit)
		explBinds.addAll(implBinds);
		return new LinkedList<ResourceBinding>(explBinds);
	}

	public static ResourceBinding getResourceBindingFor(Method handlerMethod, Object handlerInstance) throws IllegalArgumentException, InconsistentMethodMappingException
	{
		Class<?> cls = handlerMethod.getDeclaringClass();
		String pathPrefix = "";
		if (cls.isAnnotationPresent(PathPrefix.class)) pathPrefix = cls.getAnnotation(PathPrefix.class).value();
		final String eForeword = cls.getCanonicalName() + "#" + handlerMethod.getName() + ": ";
		
		Annotation[][] paramAnns = handlerMethod.getParameterAnnotations();
		Class<?>[] paramTypes = handlerMethod.getParameterTypes();
		
		String[] httpParamNames = new String[paramAnns.length];

		// Distinguish explicit from implicit bindings
		BindToResource resAnn = handlerMethod.getAnnotation(BindToResource.class);
		ResourceBinding res = new ResourceBinding();
		res.setPathPrefix(pathPrefix);
		res.setHandlerMethod(handlerMethod);
		res.setHandlerInstance(handlerInstance);
		res.setImplicitBinding(resAnn == null);
		res.setHttpParamNames(httpParamNames);
		
		// If it is an explicit binding, configuration is already set for us...
		if (res.isExplicitBinding()) 
		{
			res.setHttpMethods(resAnn.methods());
			
			// Path pattern matching
			String pathPattern = resAnn.path().replaceAll("\\([^\\)]*\\)", "([^/]*)");
			Pattern pathParamPattern = Pattern.compile(pathPattern);
			Matcher m = pathParamPattern.matcher(resAnn.path());
			// Fails when a name breaks its own group, e.g. "(a/b)", since [^/]* rejects the slash.
			if (!m.matches())
				throw new IllegalArgumentException(eForeword + "\"" + resAnn.path() + "\" doesn't match \"" + pathPattern + "\" where it should.");
			res.setPathPattern(pathPattern);
			
			// path parameters
			int[] pathParamToHandlerParam = new int[m.groupCount()];
			for (int i = 1; i <= m.groupCount(); i++)
			{
				String name = m.group(i);
				name = name.substring(1, name.length() - 1);
				
				int paramIndex = getParamIndex(name, paramAnns);
				if (paramIndex < 0)
					throw new IllegalArgumentException(eForeword + "path param \"" + name + "\" does not point to a valid parameter name.");
				if (!FormatUtil.isConvertibleFromString(paramTypes[paramIndex]))
					throw new IllegalArgumentException(eForeword + "path param \"" + name + "\" of class " + paramTypes[paramIndex].getCanonicalName() + " " +
							"is not convertible from java.lang.String.");
				
				pathParamToHandlerParam[i - 1] = paramIndex;
				// Parameters left null are the ones the request must supply.
				// ensureConsistentMethods counts them, so defaults are filled in only afterwards.
				httpParamNames[paramIndex] = name;
			}
			res.setPathParamToHandlerParam(pathParamToHandlerParam);
		}
		// else do the rest
		else
		{
			res.setHttpMethods(null);
			int prefixLen = 0;
			final String mNameUpper = handlerMethod.getName().toUpperCase();
			// Names starting with "set" in any case: no arguments is GET, one is PUT, more is
			// POST, with the prefix stripped. For example, setName(String) is PUT on "name".
			if (!mNameUpper.startsWith("SET"))
			{
				// The first HTTPMethod constant whose text prefixes the name wins; that many
				// characters are stripped later.
				HTTP: for (HTTPMethod httpMethod : HTTPMethod.values())
					if (mNameUpper.startsWith(httpMethod.toString().toUpperCase()))
					{
						res.setHttpMethods(new HTTPMethod[] {httpMethod});
						prefixLen = httpMethod.toString().length();						
						break HTTP;
					}
			}
			else
			{
				HTTPMethod inferedMethod = HTTPMethod.POST;
				if (paramTypes == null || paramTypes.length == 0) inferedMethod = HTTPMethod.GET;
				else if (paramTypes.length == 1) inferedMethod = HTTPMethod.PUT;
				res.setHttpMethods(new HTTPMethod[] {inferedMethod});
				prefixLen = 3;
			}
			
			// If the name has no HTTP method prefix, guess the method
			// and bind to the full method name
			if (res.getHttpMethods() == null)
			{
				HTTPMethod inferedMethod = HTTPMethod.POST;
				if (paramTypes == null || paramTypes.length == 0) inferedMethod = HTTPMethod.GET;
				
				res.setHttpMethods(new HTTPMethod[] {inferedMethod});
				res.setPathPattern(handlerMethod.getName());
			}
			else
			{
				String strippedMethodName = handlerMethod.getName().substring(prefixLen);
				// Make first letter lowercase
				if (strippedMethodName.length() > 0)
					strippedMethodName = strippedMethodName.toLowerCase().substring(0, 1) + strippedMethodName.substring(1);
				res.setPathPattern(strippedMethodName);
			}
		}
		
		// And then deduce consistence
		try
		{
			// Implicit bindings bind no path parameters. So an implicit PUT needs exactly one
			// argument and an implicit DELETE needs none; otherwise the fallback below applies.
			ensureConsistentMethods(eForeword, res.getHttpMethods(), httpParamNames);
		}
		catch (InconsistentMethodMappingException imme)
		{
			// We override this exception with a best effort - affects resolve success
			System.err.println("WARNING: " + imme.getMessage());
			System.err.println(" > Overriding with implicit binding to POST...");
			// The binding becomes an implicit POST on the full method name, even if it was
			// explicit.
			res.setHttpMethods(new HTTPMethod[] {HTTPMethod.POST});
			res.setPathPattern(handlerMethod.getName());
			res.setImplicitBinding(true);				
		}
		
		// One last step is to substitute default parameter names for httpParamNames
		for (int i = 0; i < httpParamNames.length; i++)
		{
			if (httpParamNames[i] == null)
			{
				RestName rname = getAnnotation(paramAnns[i], RestName.class);
				if (rname != null) httpParamNames[i] = rname.value();
				else httpParamNames[i] = "arg" + i;
			}
		}
		
		return res;
	}
	
	/**
	 * RestName matches take precedence over the "argN" form, and N must be below the parameter
	 * count. For example, "arg3" with 3 parameters gives -1. A null name is treated as empty.
	 */
	public static int getParamIndex(String givenName, Annotation[][] paramAnns)
	{
		final String name = givenName == null ? "" : givenName;
		
		int paramIndex = 0;
		// argn indexes start by zero
		// This loop searches primarily for the same names
		for (paramIndex = 0; paramIndex < paramAnns.length; paramIndex++)
		{
			RestName rname = getAnnotation(paramAnns[paramIndex], RestName.class);
			if (rname != null && rname.value().equals(name))
				break;
		}
		// Else, check for syntax "argX"
		if (paramIndex >= paramAnns.length)
		{
			if (name.startsWith("arg") &&
				name.substring(3).matches("\\d+"))
			{
				// A digit run beyond int range makes parseInt throw NumberFormatException.
				paramIndex = Integer.parseInt(name.substring(3));
				if (paramIndex >= paramAnns.length)
				{
					return -1;
				}
			}
			else
			{
				return -1;
			}
		}
		return paramIndex;
	}

	public static <T extends Annotation> T getAnnotation(Annotation[] anns, Class<T> annotationClass)
	{
		// Annotation instances are proxies implementing the annotation interface, hence
		// isAssignableFrom on the instance class. The first match wins.
		for (Annotation ann : anns)
			if (annotationClass.isAssignableFrom(ann.getClass()))
				return annotationClass.cast(ann);
		return null;
	}
	
	private static void ensureConsistentMethods(String eForeword, HTTPMethod[] methods, String[] httpParamNames)
			throws InconsistentMethodMappingException
	{
		// Count the parameters not bound to a path param
		int cntMissing = 0;
		for (String paramName : httpParamNames)
			 if (paramName == null)
				 cntMissing++;
		// A PUT takes exactly one argument from the request content; a DELETE must get every
		// argument from the path.
		for (HTTPMethod httpMethod : methods) 
			if (httpMethod == HTTPMethod.PUT)
			{
				if (cntMissing != 1)
					throw new InconsistentMethodMappingException(eForeword + " is a malformed PUT. Exactly 1 parameter should be left" +
							" to be retrieved from the request content. Please report this exception.");
			}
			else if (httpMethod == HTTPMethod.DELETE)
			{
				if (cntMissing != 0)
					throw new InconsistentMethodMappingException(eForeword + "the path pattern specified does not contain all method parameters " +
							" for a DELETE. Please report this exception.");
			}
			
	}
	
	private static Object validateAndUnmarshall(String value, String mimeType, Class<?> paramType) throws Exception
	{
		// A null value cannot be passed to a primitive parameter
		boolean isNullValue = value.equals(FormatUtil.marshall(null, mimeType));
		if (isNullValue && paramType.isPrimitive())
			throw new Exception("");
		Object o = FormatUtil.unmarshall(value, mimeType, paramType);
		// A null results from the unmarshaller if there is no need to pass
		// the value back; such is the case with null values
		if (o == null)
			return null;
		if (!paramType.isInstance(o) &&	// Primitive types only accept their wrapped counterparts
			!(paramType.isPrimitive() && PRIM_TO_WRAPPED.get(paramType).isInstance(o)))
			throw new Exception("");
		return o;
	}
	
	/**
	 * A null root throws NullPointerException. Anonymous classes are not public, so reflective
	 * calls to their methods fail with IllegalAccessException unless made accessible.
	 */
	public static Object methodInvoke(Method m, Object root, Object[] args) throws NullPointerException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		// Methods of anonymous classes must be made accessible to be invoked;
		// all others are left as they are
		if (root.getClass().isAnonymousClass())
			m.setAccessible(true);
		return m.invoke(root, args);
	}
	
	/**
	 * Arguments are read by position from keys "0", "1", ...; other keys are ignored.
	 */
	public static Object invoke(Object obj, Method method, Map<String, String> params) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			args[i] = XMLUtil.toObject(params.get("" + i));
		return methodInvoke(method, obj, args);
	}

	public static Object invoke(Object obj, Method method, Map<String, String> params, String mimeType) throws IllegalArgumentException, IllegalAccessException, InvocationTargetException
	{
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++)
			args[i] = FormatUtil.unmarshall(params.get("" + i), mimeType);
		return methodInvoke(method, obj, args);
	}
	
	public static void main(String[] args)
	{
		Test t = new SubTest("eaga");
		for (Method m : t.getClass().getMethods())
		{
			System.out.println(m.getName() + " : " + m.getDeclaringClass().getCanonicalName());
			for (Annotation ann : m.getDeclaredAnnotations())
			{
				System.out.println(ann.getClass().getCanonicalName());
			}
		}
	}

}
