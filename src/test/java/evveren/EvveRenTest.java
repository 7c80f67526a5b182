/*
 * Tests run evveren.EvveRen on app.jar in a separate JVM inside a temporary folder, after packing
 * a replacement jar as app.jar.tmp. Each test expects exit code 0, no leftover .tmp, and a run of
 * the new jar's main class. Any previous app.jar must remain as one file named twelve digits plus
 * _app.jar.
 */
package evveren;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.jar.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class EvveRenTest {

    @Rule
    public TemporaryFolder pasta = new TemporaryFolder();

    /** A nova versão: cria um marcador na pasta de trabalho. */
    public static class NovaVersao {
        public static void main(String[] args) throws Exception {
            // The relative path resolves against the child process's working directory, which is
            // the temporary folder.
            new File("iniciado").createNewFile();
        }
    }

    @Test(timeout = 60000)
    public void atualiza() throws Exception {
        // Distinct contents let the test prove the backup holds the old bytes.
        Files.write(pasta.newFile("app.jar").toPath(), "antigo".getBytes());
        File[] antigos = rodaEvveRen();
        assertEquals(1, antigos.length);
        assertEquals("antigo", new String(Files.readAllBytes(antigos[0].toPath())));
    }

    @Test(timeout = 60000)
    public void primeiraInstalacao() throws Exception {
        assertEquals(0, rodaEvveRen().length);
    }

    private File[] rodaEvveRen() throws Exception {
        File dir = pasta.getRoot();
        Manifest manifesto = new Manifest();
        manifesto.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifesto.getMainAttributes().putValue("Main-Class", NovaVersao.class.getName());
        String classe = "evveren/EvveRenTest$NovaVersao.class";
        try (JarOutputStream jar = new JarOutputStream(
                new FileOutputStream(new File(dir, "app.jar.tmp")), manifesto)) {
            jar.putNextEntry(new JarEntry(classe));
            Files.copy(Paths.get(getClass().getResource("/" + classe).toURI()), jar);
        }
        // Reusing the test classpath lets the child JVM find EvveRen.
        Process evveRen = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "evveren.EvveRen", "app.jar").directory(dir).start();
        assertEquals(0, evveRen.waitFor());
        assertFalse(new File(dir, "app.jar.tmp").exists());
        File marcador = new File(dir, "iniciado");
        // The marker can appear after EvveRen exits; the test timeout bounds this polling.
        while (!marcador.exists()) {
            Thread.sleep(100);
        }
        return dir.listFiles((d, nome) -> nome.matches("\\d{12}_app\\.jar"));
    }
}
