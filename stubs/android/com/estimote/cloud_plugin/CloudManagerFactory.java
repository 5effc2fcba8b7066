// Stand-in for the Estimote SDK's cloud plug-in, which no registry here serves: the factory whose
// cloudManager field CloudManagerFactory_MembersInjector sets.
package com.estimote.cloud_plugin;

import com.estimote.internal_plugins_api.cloud.CloudManager;

import javax.inject.Inject;

public class CloudManagerFactory {
    @Inject
    CloudManager cloudManager;
}
