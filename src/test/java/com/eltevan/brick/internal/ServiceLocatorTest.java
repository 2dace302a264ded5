/*
 * Checks that the service locator, given a Spring context and a comma-separated package list,
 * finds an implementation of an interface by scanning those packages. It then registers that
 * implementation as a bean, autowires its properties and hands back the same instance on later
 * lookups. An interface with no class that can be instantiated makes the lookup raise
 * AppException.
 */
package com.eltevan.brick.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eltevan.brick.exception.AppException;
import com.eltevan.brick.exception.AppExcetpionHandler;
import com.eltevan.brick.exception.IExceptionHandler;

import java.io.Serializable;

import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class ServiceLocatorTest {

	public interface Greeter {
		String greet(String name);
	}

	/** Not registered anywhere: the locator finds it by scanning its package. */
	public static class PoliteGreeter implements Greeter {
		/**
		 * Set by autowiring by type from the context's "salutation" bean. If the locator skipped
		 * autowiring, greet would fail on a null salutation.
		 */
		private Salutation salutation;

		public void setSalutation(Salutation salutation) {
			this.salutation = salutation;
		}

		public String greet(String name) {
			return salutation.word + ", " + name;
		}
	}

	public static class Salutation {
		String word = "Hello";
	}

	/**
	 * No class in the scanned package implements this, so the lookup below has nothing to create.
	 */
	public interface Unimplemented extends Serializable {
	}

	@Test
	public void findsRegistersAndAutowiresTheScannedImplementation() {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBeanDefinition("salutation",
				new org.springframework.beans.factory.support.RootBeanDefinition(Salutation.class));
		context.refresh();
		// The package list has surrounding spaces and a trailing empty entry, and the locator is
		// expected to tolerate both.
		ServiceLocator locator = new ServiceLocator(context, " com.eltevan.brick.internal , ");

		Greeter greeter = locator.getService(Greeter.class);
		assertTrue(greeter instanceof PoliteGreeter);
		assertEquals("Hello, Ann", greeter.greet("Ann"));
		// The context now returns this same object as its Greeter bean, so the locator registered
		// what it found rather than only creating it.
		assertSame(greeter, context.getBeansOfType(Greeter.class, true, false).values().iterator().next());
		assertSame(greeter, locator.getService(Greeter.class));
		// After the first search, the no-search lookup finds the instance that was already
		// registered.
		assertSame(greeter, locator.getServiceNoSearch(Greeter.class));

		try {
			locator.getService(Unimplemented.class);
			fail();
		} catch (AppException e) {
			assertEquals("找不到" + Unimplemented.class.getName() + "服务的可实例化的实现类", e.getMessage());
		}
		// The scan meets AppException, which extends the JDK's RuntimeException.
		assertTrue(new ServiceLocator(context, "com.eltevan.brick.exception").getService(IExceptionHandler.class)
				instanceof AppExcetpionHandler);
	}
}
