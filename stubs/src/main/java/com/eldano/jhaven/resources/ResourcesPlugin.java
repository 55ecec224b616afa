// Stand-in for the host's resources plug-in: the anchor of the /JHAVEN data files.
package com.eldano.jhaven.resources;

public class ResourcesPlugin {
}
