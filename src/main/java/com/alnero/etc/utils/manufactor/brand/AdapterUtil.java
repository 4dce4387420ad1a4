/*
 * Copies property values by reflection from a source object, or from each element of a source
 * list, into instances of a target class. For every field declared directly on the source's class,
 * it derives a property name and looks up a public target setter taking exactly that field's type
 * and a public no-argument source getter. It then passes the getter's result to the setter; fields
 * lacking either method are skipped. The includes array names fields to leave untouched, and any
 * other exception returns the target that was passed in.
 */
package com.alnero.etc.utils.manufactor.brand;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AdapterUtil {
	public static <T> T Adapter(Object source, Class<T> targetClass, T target) {
		return Adapter(source, targetClass, target, null);
	}

	public static <T> T Adapter(Object source, Class<T> targetClass, T target, String[] includes) {
		if (source == null) {
			return target;
		}
		try {
			T result = target;
			if (result == null) {
				result = targetClass.newInstance();
			}

			Field[] sourceFields = source.getClass().getDeclaredFields();
			for (Field sourceField : sourceFields) {
				String sourceFieldName = sourceField.getName();

				//检查不变更
				if (includes != null && includes.length > 0) {
					boolean contains = false;
					for (String includeName : includes) {
						if (includeName.equalsIgnoreCase(sourceFieldName)) {
							contains = true;
							break;
						}
					}
					if (contains) {
						continue;
					}
				}

				// A name whose second letter is already upper case is kept; otherwise its first
				// letter is raised. Example: strCardId becomes StrCardId, giving setStrCardId,
				// while nCustomerId stays as it is, giving setnCustomerId as the beans use. A
				// one-letter field name makes substring throw, which ends the whole copy.
				if (!sourceFieldName.substring(1, 2).equals(sourceFieldName.substring(1, 2).toUpperCase())) {
					sourceFieldName = sourceFieldName.substring(0, 1).toUpperCase() + sourceFieldName.substring(1);
				}
				Method setter;
				Method getter;
				try {
					setter = targetClass.getMethod("set" + sourceFieldName, new Class[]{sourceField.getType()});
					if (setter == null) {
						continue;
					}
					getter = source.getClass().getMethod("get" + sourceFieldName);
					if (getter == null) {
						continue;
					}
				} catch (NoSuchMethodException e) {
					continue;
				}
				setter.invoke(result, new Object[]{getter.invoke(source)});
			}
			return result;
		} catch (Exception e) {
			return target;
		}
	}

	public static <T, V> List<T> Adapter(List<V> sources, Class<T> targetClass, List<T> targets) {
		return Adapter(sources, targetClass, targets, null);
	}

	public static <T, V> List<T> Adapter(List<V> sources, Class<T> targetClass, List<T> targets, String[] includes) {
		if (sources == null) {
			return targets;
		}
		try {
			List<T> results = targets;
			if (results == null) {
				results = new ArrayList<T>();
			}
			// Field names come only from the first element's class, while getters are looked up on
			// each element. Every new target is appended to the given list rather than replacing
			// its contents.
			if(sources.size() > 0){
				V example = sources.get(0);
				Field[] sourceFields = example.getClass().getDeclaredFields();
				for (V source : sources) {
					T target = targetClass.newInstance();
					for (Field sourceField : sourceFields) {
						String sourceFieldName = sourceField.getName();

						//检查不变更
						if (includes != null && includes.length > 0) {
							boolean contains = false;
							for (String includeName : includes) {
								if (includeName.equalsIgnoreCase(sourceFieldName)) {
									contains = true;
									break;
								}
							}
							if (contains) {
								continue;
							}
						}

						if (!sourceFieldName.substring(1, 2).equals(sourceFieldName.substring(1, 2).toUpperCase())) {
							sourceFieldName = sourceFieldName.substring(0, 1).toUpperCase() + sourceFieldName.substring(1);
						}
						Method setter;
						Method getter;
						try {
							setter = targetClass.getMethod("set" + sourceFieldName, new Class[]{sourceField.getType()});
							if (setter == null) {
								continue;
							}
							getter = source.getClass().getMethod("get" + sourceFieldName);
							if (getter == null) {
								continue;
							}
						} catch (NoSuchMethodException e) {
							continue;
						}
						setter.invoke(target, new Object[]{getter.invoke(source)});
					}
					results.add(target);
				}
			}
			return results;
		} catch (Exception e) {
			// If targets was null, the list created above is dropped and null is returned; a given
			// list keeps any items appended before the failure.
			return targets;
		}
	}
}
