// Run by gmavenplus at generate-sources: unzips every resolved AAR, puts its classes.jar on the class path,
// links the app's resources with Debian's aapt (R.java for the app and each library package) and writes
// the file through which Robolectric finds the linked resources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def handler = new DefaultArtifactHandler('aar')
handler.addedToClasspath = true
handler.language = 'java'
def resDirs = [], packages = [], assets = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}.${a.artifactId}")
    if (!new File(dir, 'classes.jar').exists()) {
        dir.mkdirs()
        def p = ['unzip', '-qo', a.file.path, '-d', dir.path].execute()
        if (p.waitFor() != 0) fail("unzip ${a.file}: ${p.err.text}")
    }
    packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    if (new File(dir, 'res').isDirectory()) resDirs << new File(dir, 'res').path
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = handler
}
def gen = new File(target, 'generated-sources/r'); gen.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = [project.properties['aapt'], 'package', '-f', '--auto-add-overlay', '--no-crunch',
           '-M', new File(project.basedir, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'], '-S', new File(project.basedir, 'src/main/res').path]
resDirs.each { cmd += ['-S', it] }
cmd += ['-m', '-J', gen.path, '--extra-packages', packages.unique().join(':'), '-F', apk.path]
def p = cmd.execute()
def out = new StringBuffer(), err = new StringBuffer()
p.waitForProcessOutput(out, err)
if (p.exitValue() != 0) fail("aapt failed:\n${out}${err}")
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=${apk.path}\nandroid_custom_package=com.vg.attendancemanager\n"

def fail(String message) { throw new org.apache.maven.plugin.MojoExecutionException(message) }
