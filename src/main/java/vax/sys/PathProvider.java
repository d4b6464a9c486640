/*
 * Supplies directory paths for asset categories. Generic derives every path from one base by plain
 * concatenation: sound and music nest under audio, and menu, fonts, models, textures and shaders
 * nest under graphics. Each getter returns a string fixed at construction.
 */
package vax.sys;

public interface PathProvider {

    // @formatter:off
    String getBasePath();
    String getI18nPath();
    String getJsonPath();
    String getAudioPath();
    String getSoundPath();
    String getMusicPath();
    String getGraphicsPath();
    String getMenuPath();
    String getFontPath();
    String getModelPath();
    String getTexturePath();
    String getShaderPath();
    String getWorldsPath();
    // @formatter:on

    class Generic implements PathProvider {
        private final String basePath;
        private final String i18nPath;
        private final String jsonPath;

        private final String audioPath;
        private final String soundPath;
        private final String musicPath;
        private final String graphicsPath;
        private final String menuPath;

        private final String fontPath;
        private final String modelPath;
        private final String texturePath;
        private final String shaderPath;
        private final String worldsPath;

        public Generic() {
            // With the default base, getFontPath returns "data/graphics/fonts/" and getSoundPath
            // returns "data/audio/sfx/".
            this("data/");
        }

        public Generic(final String basePath) {
            // basePath needs a trailing slash because no separator is added; "data" would yield
            // "datai18n/" and "dataaudio/".
            this.basePath = basePath;
            i18nPath = basePath + "i18n/";
            jsonPath = basePath + "json/";

            audioPath = basePath + "audio/";
            // Sound and music are derived from audioPath, so they inherit the base, e.g.
            // "data/audio/music/".
            soundPath = audioPath + "sfx/";
            musicPath = audioPath + "music/";
            graphicsPath = basePath + "graphics/";
            // The menu, font, model, texture and shader paths all extend graphicsPath, so a custom
            // base moves them all together.
            menuPath = graphicsPath + "menu/";

            fontPath = graphicsPath + "fonts/";
            modelPath = graphicsPath + "models/";
            texturePath = graphicsPath + "textures/";
            shaderPath = graphicsPath + "shaders/";
            // Worlds sit directly under the base, not under graphics.
            worldsPath = basePath + "worlds/";
        }

        @Override
        public String getBasePath() {
            return basePath;
        }

        @Override
        public String getI18nPath() {
            return i18nPath;
        }

        @Override
        public String getJsonPath() {
            return jsonPath;
        }

        @Override
        public String getAudioPath() {
            return audioPath;
        }

        @Override
        public String getSoundPath() {
            return soundPath;
        }

        @Override
        public String getMusicPath() {
            return musicPath;
        }

        @Override
        public String getGraphicsPath() {
            return graphicsPath;
        }

        @Override
        public String getMenuPath() {
            return menuPath;
        }

        @Override
        public String getFontPath() {
            return fontPath;
        }

        @Override
        public String getModelPath() {
            return modelPath;
        }

        @Override
        public String getTexturePath() {
            return texturePath;
        }

        @Override
        public String getShaderPath() {
            return shaderPath;
        }

        @Override
        public String getWorldsPath() {
            return worldsPath;
        }
    }
}
