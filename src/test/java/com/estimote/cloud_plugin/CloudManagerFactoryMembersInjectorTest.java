/*
 * Checks that the generated members injector sets the factory's @Inject field from the given
 * provider. It also checks that a null target throws NullPointerException before the second
 * injector's provider is ever asked. The counter asked records each call to a provider.
 */
package com.estimote.cloud_plugin;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.estimote.internal_plugins_api.cloud.CloudManager;

import org.junit.Test;

public class CloudManagerFactoryMembersInjectorTest {
    private final CloudManager cloudManager = new CloudManager() {
    };
    private int asked;

    @Test
    public void injectsFromTheProviderAndRefusesANullTargetFirst() {
        CloudManagerFactory factory = new CloudManagerFactory();
        CloudManagerFactory_MembersInjector.create(() -> {
            asked++;
            return cloudManager;
        }).injectMembers(factory);
        assertSame(cloudManager, factory.cloudManager);
        try {
            CloudManagerFactory_MembersInjector.create(() -> {
                asked++;
                return cloudManager;
            }).injectMembers(null);
            fail("a null target is refused");
        } catch (NullPointerException expected) {
            // Only the first injector's provider ran. Both sides are boxed to the cached Integer
            // 1, so assertSame holds.
            assertSame(1, asked);
        }
    }
}
