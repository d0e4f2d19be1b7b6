package com.valrovan.h5frame;

import java.security.Permission;

/**
 * Follows a path that ends the process: for the action alone, a SecurityManager turns
 * System.exit into an exception, and the old manager comes back afterwards.
 */
public final class ExitTrap {

    private static final class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    private ExitTrap() {
    }

    /** The status the action exited with, or null when it did not exit. */
    public static Integer exitStatus(Runnable action) {
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new Exit(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (Exit e) {
            return e.status;
        } finally {
            System.setSecurityManager(old);
        }
    }
}
