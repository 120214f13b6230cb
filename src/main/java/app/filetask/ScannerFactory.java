/*
 * Hands out scanners from one eagerly created shared instance: create returns a ScannerLite when
 * isLock is true and a ScannerFull otherwise, both built with isUpdate false. Each subclass only
 * supplies its step list to ScannerBase.
 */
package app.filetask;

public class ScannerFactory {
    private static ScannerFactory instance = new ScannerFactory();

    private ScannerFactory() {
    }

    public static ScannerFactory getInstance() {
        return instance;
    }

    public ScannerBase create(boolean isLock) {
        if (isLock) {
            return new ScannerLite(false);
        }
        return new ScannerFull(false);
    }

    public static class ScannerFull extends ScannerBase {

        public ScannerFull(boolean isUpdate) {
            super(isUpdate);
        }

        /**
         * Builds a new array of new step objects on every call, so no step instance is shared
         * between calls.
         */
        @Override
        protected ScanStep[] getSteps() {
            return new ScanStep[]{
                    new PhotoScanStep(), new VideoScanStep(), new ApkScanStep(), new ArchiveScanStep(), new DocumentScanStep(),
                    new MusicScanStep(), new ImageCacheStep(), new EmptyDirStep(), new ExtraScanStep()
            };
        }
    }

    /**
     * Same steps in the same order as ScannerFull, minus the trailing ExtraScanStep.
     */
    public static class ScannerLite extends ScannerBase {

        public ScannerLite(boolean isUpdate) {
            super(isUpdate);
        }

        @Override
        protected ScanStep[] getSteps() {
            return new ScanStep[]{
                    new PhotoScanStep(), new VideoScanStep(), new ApkScanStep(), new ArchiveScanStep(), new DocumentScanStep(),
                    new MusicScanStep(), new ImageCacheStep(), new EmptyDirStep()
            };
        }
    }
}
