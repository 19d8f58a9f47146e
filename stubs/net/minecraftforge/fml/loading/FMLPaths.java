// Stand-in for Forge's FMLPaths: the config folder is config/ under the working directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() { return Path.of("config").toAbsolutePath(); }
}
