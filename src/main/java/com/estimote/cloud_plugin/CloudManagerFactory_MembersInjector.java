/*
 * Dagger members injector that sets the cloudManager field of a CloudManagerFactory from a
 * Provider.
 */
package com.estimote.cloud_plugin;

import com.estimote.internal_plugins_api.cloud.CloudManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CloudManagerFactory_MembersInjector implements MembersInjector<CloudManagerFactory> {
  private final Provider<CloudManager> cloudManagerProvider;

  public CloudManagerFactory_MembersInjector(Provider<CloudManager> cloudManagerProvider) {
    this.cloudManagerProvider = cloudManagerProvider;
  }

  public static MembersInjector<CloudManagerFactory> create(Provider<CloudManager> cloudManagerProvider) {
    return new CloudManagerFactory_MembersInjector(cloudManagerProvider);
  }

  @Override
  public void injectMembers(CloudManagerFactory instance) {
    // A null target is rejected before the provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is called again on every injection, and the field is assigned directly, so it
    // cannot be private.
    instance.cloudManager = cloudManagerProvider.get();
  }
}
