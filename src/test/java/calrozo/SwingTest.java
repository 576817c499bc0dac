/*
 * Tests three Swing programs, CSONode, CSOCommunity and CSAccess, by running each scenario in a
 * child JVM. The JUnit side starts one Xvfb server for the class. For each test it starts a fresh
 * daemon and a child running this class's main with the scenario and port, and passes when the
 * child prints SCENARIO PASSED within 180 s. In the child, main dispatches to node, community or
 * access. These start the program through its main, find its windows by title, and drive them
 * through helpers that look at components only on the EDT. Every wait goes through until, a
 * bounded poll that fails with a dump of the showing windows. Clicks and selections also wait for
 * settled, so the programs' message threads are not changing tables at the same moment.
 */
package calrozo;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import calrozo.access.DomDItem;
import calrozo.access.KeyKItem;
import calrozo.access.KeyOItem;
import calrozo.access.NodNItem;
import calrozo.access.NodRItem;
import calrozo.access.PadPItem;
import calrozo.access.SAccess;
import calrozo.access.UseUItem;
import calrozo.daemon.Call;
import calrozo.database.Padlock;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Swing programs CSONode, CSOCommunity and CSAccess, each run by its main in a child JVM on
 * an Xvfb display of its own, whose frame and dialogs are clicked and filled on the EDT.
 */
public class SwingTest
{
  /**
   * Started once for the class and killed after all its tests.
   */
  static Process xvfb;
  /**
   * A colon plus the display number Xvfb reports, given to each child as DISPLAY.
   */
  static String display;

  @BeforeClass
  public static void startXvfb() throws Exception
  {
    // -displayfd 1 makes Xvfb pick a free display and write its number on standard output; stderr
    // is discarded so it can never fill up.
    xvfb= new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp", "-screen", "0",
        "1024x768x24").redirectError(ProcessBuilder.Redirect.DISCARD).start();
    BufferedReader in= new BufferedReader(new InputStreamReader(xvfb.getInputStream()));
    // The read runs on another thread so that an Xvfb printing nothing fails the class after 30 s
    // instead of hanging it.
    display= ":" + CompletableFuture.supplyAsync(() -> {
      try
      {
        return in.readLine().trim();
      }
      catch (Exception e)
      {
        return null;
      }
    }).get(30, TimeUnit.SECONDS);
  }

  @AfterClass
  public static void stopXvfb()
  {
    xvfb.destroyForcibly();
  }

  /** Runs the scenario in a child JVM against a new daemon, within 180 s. */
  static void gui(String scenario) throws Exception
  {
    // Each scenario gets its own daemon, so records added by one never show in another.
    try (RunningDaemon daemon= new RunningDaemon("-init"))
    {
      File out= File.createTempFile("swing", ".log");
      // The child runs this class's main with the scenario and the daemon port; its log becomes
      // the assertion message.
      ProcessBuilder builder= new ProcessBuilder(RunningDaemon.java(), "calrozo.SwingTest",
          scenario, "" + daemon.port).redirectErrorStream(true).redirectOutput(out);
      builder.environment().put("CLASSPATH", RunningDaemon.CLASSPATH);
      builder.environment().put("DISPLAY", display);
      Process p= builder.start();
      // The child and everything it started are killed whether or not it ended, so a hung scenario
      // leaves no process behind.
      boolean ended= p.waitFor(180, TimeUnit.SECONDS);
      p.descendants().forEach(ProcessHandle::destroyForcibly);
      p.destroyForcibly();
      String log= new String(java.nio.file.Files.readAllBytes(out.toPath()));
      out.delete();
      // Passing needs both an end in time and the marker, which main prints only when the scenario
      // returned without a throwable.
      assertTrue(log, ended && log.contains("SCENARIO PASSED"));
    }
  }

  @Test
  public void nodeObserver() throws Exception
  {
    gui("node");
  }

  @Test
  public void communityObserver() throws Exception
  {
    gui("community");
  }

  @Test
  public void accessDeletesReverseBridge() throws Exception
  {
    gui("bridge");
  }

  @Test
  public void accessFindsRulesOfOrderTenAndAbove() throws Exception
  {
    gui("rules");
  }

  @Test
  public void accessRecords() throws Exception
  {
    gui("records");
  }

  // ---- run in the child JVM ----

  static int port;

  /**
   * Every name other than node and community goes to access, which picks bridge, rules or the full
   * records run. System.exit ends the JVM even though the program's frames and threads are still
   * alive. A throwable's trace goes to standard output, which the parent logs.
   */
  public static void main(String[] args)
  {
    try
    {
      port= Integer.parseInt(args[1]);
      if (args[0].equals("node"))
        node();
      else if (args[0].equals("community"))
        community();
      else
        access(args[0]);
      System.out.println("SCENARIO PASSED");
      System.exit(0);
    }
    catch (Throwable t)
    {
      t.printStackTrace(System.out);
      System.exit(1);
    }
  }

  /**
   * Same command as RunningDaemon.client, built from the port this JVM was given.
   */
  static String client(String program, String... args) throws Exception
  {
    List<String> command= new ArrayList<>(List.of(program, "-service", "" + port, "-local",
        "" + RunningDaemon.freePort()));
    command.addAll(List.of(args));
    return RunningDaemon.run(command.toArray(new String[0]));
  }

  /** Runs the program's main as its command line does, with a free -port it then listens on. */
  static void start(String program) throws Exception
  {
    // main is called by reflection with -port, and start goes on once it returns; the wait below
    // then polls until the port is really bound.
    int local= RunningDaemon.freePort();
    Class.forName(program).getMethod("main", String[].class).invoke(null,
        (Object) new String[] {"-port", "" + local});
    // the port is taken once the program listens on it
    until("listening on -port", () -> {
      // Binding the port here succeeds, and the socket is closed at once, while the program has
      // not bound it yet; a BindException means it listens.
      try (java.net.ServerSocket socket= new java.net.ServerSocket(local))
      {
        return false;
      }
      catch (java.net.BindException e)
      {
        return true;
      }
    });
  }

  /**
   * Drives the node observer: a Naps 400 instance through suspend, resume, priority, cancel and
   * clean, then a template through undeclare, with each step checked in the tables and, where a
   * client can tell, against the daemon.
   */
  static void node() throws Exception
  {
    start("CSONode");
    Window frame= window("Observation d'un noeud");
    connect(frame, "Connecter a un demon");
    JTextComponent topology= component(frame, JTextComponent.class, 0);
    until("topology", () -> topology.getText().contains("127.0.0.1:" + port));
    until("title", () -> ((Frame) frame).getTitle().contains("[127.0.0.1:" + port + "]"));
    // the idle time shows in the label after Inactivite
    until("idle time", () -> text(frame).matches("(?s).*Inactivite :\\|[0-9]+ s.*"));

    ensure(client("CPlug", "Naps", "400").contains("identifier = "));
    JTable instances= component(frame, JTable.class, 0);
    // The state of column 4 is read through its nbDone field by reflection; it must be above 0 so
    // the instance is running before it is suspended.
    until("progress", () -> instances.getRowCount() == 1 && row(instances, 0).contains("Naps 400")
        && (Integer) field(instances.getModel().getValueAt(0, 4), "nbDone") > 0);
    select(instances, "Naps");
    // The identifier is read on the EDT from column 0, so the daemon can be asked directly with
    // CStatus.
    String iid= (String) onEdt(() -> instances.getModel().getValueAt(0, 0));
    confirm(frame, "Suspend", "Suspendre l'instance ?");
    until("suspended", () -> instances.getModel().getValueAt(0, 3).equals(-1));
    ensure(client("CStatus", iid).contains("SUSPENDED"));
    confirm(frame, "Resume", "Relancer l'instance ?");
    until("resumed", () -> instances.getModel().getValueAt(0, 3).equals(2));
    Window priority= open(frame, "Priority", "Changement de priorite");
    // Index 1 of the priority box is chosen, and the priority column must then read 1.
    onEdt(() -> component(priority, JComboBox.class, 0).setSelectedIndex(1));
    validate(priority);
    until("priority", () -> instances.getModel().getValueAt(0, 5).equals(1));
    confirm(frame, "Cancel", "Annuler l'instance ?");
    // After cancel the state column only has to leave the value it had while running.
    until("cancelled", () -> !instances.getModel().getValueAt(0, 3).equals(2));
    confirm(frame, "Clean", "Nettoyer la table ?");
    until("cleaned", () -> instances.getRowCount() == 0);

    ensure(client("CDeclare", "Tiles").contains("declared"));
    // tab answers false while a message is applied, so until retries until the Modeles tab can be
    // shown.
    until("tab Modeles", () -> tab(frame, "Modeles"));
    JTable models= component(frame, JTable.class, 1);
    until("template", () -> models.getRowCount() == 1 && row(models, 0).contains("Tiles_1"));
    select(models, "Tiles_1");
    confirm(frame, "Undeclare", "Annuler le modele ?");
    until("undeclared", () -> models.getRowCount() == 0);
    ensure(!client("CLTemplates").contains("Tiles_1"));
  }

  static void community() throws Exception
  {
    start("CSOCommunity");
    Window frame= window("Observateur de communaute");
    Window dialog= window(frame, "Connecter a une communaute");
    // The spinner is set to 1 before the address is typed into text area 0.
    onEdt(() -> component(dialog, javax.swing.JSpinner.class, 0).setValue(1));
    type(dialog, 0, "127.0.0.1:" + port);
    click(dialog, "Connect");
    JTextComponent ring= component(frame, JTextComponent.class, 0);
    until("ring", () -> ring.getText().contains("127.0.0.1:" + port));
    JTable nodes= component(frame, JTable.class, 0);
    until("node", () -> nodes.getRowCount() == 1 && row(nodes, 0).contains("127.0.0.1:" + port));
    ensure(client("CPlug", "Naps", "3").contains("identifier = "));
    until("tab Instances", () -> tab(frame, "Instances"));
    // Tables are told apart by their order in the frame: 0 lists nodes, 1 the selected node's
    // instances, 2 all instances.
    JTable instances= component(frame, JTable.class, 2);
    until("instance", () -> instances.getRowCount() == 1 && row(instances, 0).contains("Naps"));
    String iid= (String) onEdt(() -> instances.getValueAt(0, 0).toString());
    until("tab Noeuds", () -> tab(frame, "Noeuds"));
    // Selecting the node row fills the node's instance table, which must then list the same
    // identifier.
    select(nodes, "127.0.0.1:" + port);
    JTable nodeInstances= component(frame, JTable.class, 1);
    until("instance of the node", () -> row(nodeInstances, 0).contains(iid));
  }

  /** CSAccess, connected anonymously with the domain password; a plain login is refused. */
  static Window accessor() throws Exception
  {
    start("CSAccess");
    Window frame= window("Gestionnaire d'acces");
    Window dialog= connect(frame, "Connecter a une communaute");
    // The first connect carries no password and must be refused; the box is dismissed, checkbox 0
    // ticked and the password set before connecting again.
    Window refused= window("Connexion refusee");
    ensure(onEdt(() -> text(refused)).contains("Forbiden action."));
    answer("Connexion refusee", JOptionPane.OK_OPTION);
    tick(dialog, 0, true);
    onEdt(() -> component(dialog, javax.swing.JPasswordField.class, 0).setText("Grid5K"));
    click(dialog, "Connect");
    // Grid5K in the domain table shows the security base has been loaded.
    until("security base", () -> has(table(frame, "DomDTable", 0), "Grid5K"));
    return frame;
  }

  static void access(String scenario) throws Exception
  {
    Window frame= accessor();
    // bridge and rules run their own short scenarios on the connected frame; any other name runs
    // the add, update and delete cycle on each record kind.
    if (scenario.equals("bridge"))
    {
      reverseBridge(frame);
      return;
    }
    if (scenario.equals("rules"))
    {
      rules(frame);
      return;
    }
    // Tables are found by class simple name and index; DomNTable appears twice, first for accepts
    // and then for rejects.
    JTable domains= table(frame, "DomDTable", 0), bridges= table(frame, "DomBTable", 0);
    JTable accepts= table(frame, "DomNTable", 0), rejects= table(frame, "DomNTable", 1);
    JTable nodes= table(frame, "NodNTable", 0), rules= table(frame, "NodRTable", 0);
    JTable users= table(frame, "UseUTable", 0), owns= table(frame, "UseOTable", 0);
    JTable keys= table(frame, "KeyKTable", 0), opens= table(frame, "KeyOTable", 0);
    JTable padlocks= table(frame, "PadPTable", 0);

    // domain
    Window d= open(frame, "AddDomain", "Nouveau domaine");
    type(d, 0, "Lab");
    validate(d);
    until("domain", () -> has(domains, "Lab"));
    select(domains, "Lab");
    d= open(frame, "UpdDomain", "Modification du domaine");
    tick(d, 3, true);
    validate(d);
    // item gives the row's column 0 object, whose fields show the stored update: ticking checkbox
    // 3 must leave acceptPadlocks true.
    until("domain modified", () -> ((DomDItem) item(domains, "Lab")).acceptPadlocks);

    // bridge from Grid5K, shown on both sides, deleted as it is stored
    bridge(frame, domains, bridges);
    // Deleting from Grid5K's side and then looking from Lab checks that the bridge is gone from
    // both views.
    select(domains, "Grid5K");
    delete(frame, bridges, "Lab", "DelBridge", "Supprimer le pont ?");
    until("bridge deleted", () -> bridges.getRowCount() == 0);
    select(domains, "Lab");
    until("bridge deleted on both sides", () -> bridges.getRowCount() == 0);

    // node of Grid5K, accepted and rejected there
    until("tab Noeuds", () -> tab(frame, "Noeuds"));
    d= open(frame, "AddNode", "Nouveau noeud");
    pick(d, 0, "Grid5K");
    // .invalid is a reserved top-level domain, so the node name never resolves to a real host.
    type(d, 0, "lab1.invalid");
    validate(d);
    until("node", () -> has(nodes, "lab1.invalid"));
    select(nodes, "lab1.invalid");
    d= open(frame, "UpdNode", "Modification du noeud");
    type(d, 2, "bench");
    validate(d);
    until("node modified", () -> "bench".equals(((NodNItem) item(nodes, "lab1.invalid")).alias));
    until("tab Domaines", () -> tab(frame, "Domaines"));
    select(domains, "Grid5K");
    d= open(frame, "AddAccept", "Nouvelle acceptation");
    pick(d, 0, "lab1.invalid");
    validate(d);
    until("accept", () -> has(accepts, "lab1.invalid"));
    // a question closed without an answer deletes nothing
    select(accepts, "lab1.invalid");
    open(frame, "DelAccept", "Supprimer l'acceptation ?");
    answer("Supprimer l'acceptation ?", JOptionPane.CLOSED_OPTION);
    // A fixed pause stands in for until here, since the row is expected to stay and there is
    // nothing to wait for.
    Thread.sleep(2000);
    ensure(onEdt(() -> has(accepts, "lab1.invalid")));
    delete(frame, accepts, "lab1.invalid", "DelAccept", "Supprimer l'acceptation ?");
    until("accept deleted", () -> !has(accepts, "lab1.invalid"));
    d= open(frame, "AddReject", "Nouveau rejet");
    pick(d, 0, "lab1.invalid");
    validate(d);
    until("reject", () -> has(rejects, "lab1.invalid"));
    delete(frame, rejects, "lab1.invalid", "DelReject", "Supprimer le rejet ?");
    until("reject deleted", () -> !has(rejects, "lab1.invalid"));

    // rule of order 12 of the node
    until("tab Noeuds", () -> tab(frame, "Noeuds"));
    select(nodes, "lab1.invalid");
    d= open(frame, "AddRule", "Nouvelle regle");
    // The order is picked from the first box by its text 12, and the rule's address goes in text
    // area 1.
    pick(d, 0, "12");
    type(d, 1, "127.0.0.1");
    validate(d);
    until("rule", () -> has(rules, "127.0.0.1"));
    select(rules, "127.0.0.1");
    d= open(frame, "UpdRule", "Nouvelle regle");
    type(d, 3, "7");
    validate(d);
    // Here the rule item is read from column 1 of row 0, not from column 0 as item reads it.
    until("rule modified", () -> ((NodRItem) rules.getValueAt(0, 1)).nbTries == 7);
    delete(frame, rules, "127.0.0.1", "DelRule", "Supprimer la regle ?");
    until("rule deleted", () -> rules.getRowCount() == 0);
    delete(frame, nodes, "lab1.invalid", "DelNode", "Supprimer le noeud ?");
    until("node deleted", () -> !has(nodes, "lab1.invalid"));

    // user of Grid5K, owning a key that opens a padlock
    until("tab Utilisateurs", () -> tab(frame, "Utilisateurs"));
    d= open(frame, "AddUser", "Nouvel utilisateur");
    type(d, 0, "alice");
    pick(d, 0, "Grid5K");
    // The user's node is picked in the second box by its address.
    pick(d, 1, "10.22.1.92");
    validate(d);
    until("user", () -> has(users, "alice"));
    select(users, "alice");
    d= open(frame, "UpdUser", "Modification de l'utilisateur");
    tick(d, 0, false);
    validate(d);
    until("user modified", () -> !((UseUItem) item(users, "alice")).authorized);
    until("tab Cles", () -> tab(frame, "Cles"));
    d= open(frame, "AddKey", "Nouvelle cle");
    type(d, 0, "k1");
    type(d, 2, "first");
    validate(d);
    until("key", () -> has(keys, "k1"));
    select(keys, "k1");
    d= open(frame, "UpdKey", "Modification de la cle");
    type(d, 2, "second");
    validate(d);
    until("key modified", () -> "second".equals(((KeyKItem) item(keys, "k1")).description));
    until("tab Verrous", () -> tab(frame, "Verrous"));
    d= open(frame, "AddPadlock", "Nouveau verrou");
    type(d, 0, "p1");
    type(d, 2, "first");
    validate(d);
    until("padlock", () -> has(padlocks, "p1"));
    select(padlocks, "p1");
    d= open(frame, "UpdPadlock", "Modification du verrou");
    // Choosing the user in the padlock update makes it the owner, checked through the text of the
    // owner field.
    pick(d, 0, "alice");
    validate(d);
    until("padlock modified", () -> String.valueOf(((PadPItem) item(padlocks, "p1")).owner).contains("alice"));
    // Padlock p2 of domain Lab is added through Call.addRecord to the host the frame is connected
    // to, bypassing the dialogs; the frame must then list it.
    Call.addRecord(((SAccess) frame).hostName,
        new Padlock("p2", "Lab", false, "", false, false, "").toString(), true, "Grid5K");
    until("padlock of Lab", () -> has(padlocks, "p2"));
    until("tab Cles", () -> tab(frame, "Cles"));
    select(keys, "k1");
    d= open(frame, "AddOpen", "Nouvelle ouverture");
    pick(d, 0, "p1");
    validate(d);
    until("open", () -> has(opens, "p1"));
    select(opens, "p1");
    d= open(frame, "UpdOpen", "Modification de l'ouverture");
    tick(d, 0, false);
    validate(d);
    until("open modified", () -> !((KeyOItem) item(opens, "p1")).isOpen);
    delete(frame, opens, "p1", "DelOpen", "Supprimer l'ouverture ?");
    until("open deleted", () -> opens.getRowCount() == 0);
    d= open(frame, "AddOpen", "Nouvelle ouverture");
    pick(d, 0, "p2");
    validate(d);
    until("open of Lab", () -> has(opens, "p2"));
    until("tab Utilisateurs", () -> tab(frame, "Utilisateurs"));
    select(users, "alice");
    d= open(frame, "AddOwn", "Nouvelle possession");
    pick(d, 0, "k1");
    validate(d);
    until("own", () -> has(owns, "k1"));
    delete(frame, owns, "k1", "DelOwn", "Supprimer la possession ?");
    until("own deleted", () -> owns.getRowCount() == 0);
    until("tab Verrous", () -> tab(frame, "Verrous"));
    // Records go in reverse order of creation: padlocks, then the key, the user and finally the
    // domain.
    delete(frame, padlocks, "p1", "DelPadlock", "Supprimer le verrou ?");
    until("padlock deleted", () -> !has(padlocks, "p1"));
    delete(frame, padlocks, "p2", "DelPadlock", "Supprimer le verrou ?");
    until("padlock of Lab deleted", () -> !has(padlocks, "p2"));
    until("tab Cles", () -> tab(frame, "Cles"));
    delete(frame, keys, "k1", "DelKey", "Supprimer la cle ?");
    until("key deleted", () -> !has(keys, "k1"));
    until("tab Utilisateurs", () -> tab(frame, "Utilisateurs"));
    delete(frame, users, "alice", "DelUser", "Supprimer l'utilisateur ?");
    until("user deleted", () -> !has(users, "alice"));
    until("tab Domaines", () -> tab(frame, "Domaines"));
    delete(frame, domains, "Lab", "DelDomain", "Supprimer le domaine ?");
    until("domain deleted", () -> !has(domains, "Lab"));
  }

  /** A bridge deleted from the side it is not stored on goes, with no error box. */
  static void reverseBridge(Window frame) throws Exception
  {
    // bridge creates the bridge from Grid5K and leaves Lab selected, so the delete below comes
    // from the side opposite the one it was added from.
    JTable domains= table(frame, "DomDTable", 0), bridges= table(frame, "DomBTable", 0);
    Window d= open(frame, "AddDomain", "Nouveau domaine");
    type(d, 0, "Lab");
    validate(d);
    bridge(frame, domains, bridges);
    delete(frame, bridges, "Grid5K", "DelBridge", "Supprimer le pont ?");
    until("reverse bridge deleted", () -> bridges.getRowCount() == 0);
    select(domains, "Grid5K");
    until("bridge deleted on both sides", () -> bridges.getRowCount() == 0);
    // No showing window may carry the title Suppression refusee.
    ensure(!onEdt(() -> java.util.Arrays.stream(Window.getWindows())
        .anyMatch(w -> w.isShowing() && title(w).equals("Suppression refusee"))));
  }

  /** Rules of orders 1, 2, 3, 10 and 11: the one of order 2 is found to update and delete. */
  static void rules(Window frame) throws Exception
  {
    JTable nodes= table(frame, "NodNTable", 0), rules= table(frame, "NodRTable", 0);
    until("tab Noeuds", () -> tab(frame, "Noeuds"));
    select(nodes, "10.22.1.92");
    for (String order : new String[] {"1", "2", "3", "10", "11"})
    {
      Window d= open(frame, "AddRule", "Nouvelle regle");
      pick(d, 0, order);
      type(d, 1, "127.0.0.1:" + (9000 + Integer.parseInt(order)));
      validate(d);
      until("rule " + order, () -> has(rules, ":" + (9000 + Integer.parseInt(order))));
    }
    // The leading colon keeps ':9002' from matching any other rule's address.
    select(rules, ":9002");
    Window d= open(frame, "UpdRule", "Nouvelle regle");
    type(d, 3, "9");
    validate(d);
    // rowOf finds the row again after refreshes; a missing row gives -1, whose lookup throws, and
    // until treats that as not yet.
    until("rule 2 modified", () -> row(rules, rowOf(rules, ":9002")).contains("|9|"));
    delete(frame, rules, ":9002", "DelRule", "Supprimer la regle ?");
    // Four of the five rules must remain.
    until("rule 2 deleted", () -> rules.getRowCount() == 4 && !has(rules, ":9002"));
  }

  static int rowOf(JTable table, String text)
  {
    for (int r= 0; r < table.getRowCount(); r++)
      if (row(table, r).contains(text))
        return r;
    // -1 when no row holds the text.
    return -1;
  }

  /** Adds the bridge from Grid5K to Lab, seen from both. */
  static void bridge(Window frame, JTable domains, JTable bridges) throws Exception
  {
    // The bridge is added while Grid5K is selected.
    select(domains, "Grid5K");
    Window d= open(frame, "AddBridge", "Nouveau pont");
    pick(d, 0, "Lab");
    validate(d);
    until("bridge", () -> has(bridges, "Lab"));
    select(domains, "Lab");
    until("bridge seen from Lab", () -> has(bridges, "Grid5K"));
  }

  /** Clicks until the window opens: a table refresh may disable the button for a moment. */
  static Window open(Window frame, String command, String title) throws Exception
  {
    // Up to 12 tries, each waiting 5 s for the window after the click; the last AssertionError is
    // rethrown.
    for (int i= 1;; i++)
      try
      {
        click(frame, command);
        return window(title, 5000);
      }
      catch (AssertionError e)
      {
        if (i == 12)
          throw e;
      }
  }

  static void type(Window dialog, int index, String text) throws Exception
  {
    // index counts only JTextArea components, in the depth-first order components gives.
    onEdt(() -> component(dialog, javax.swing.JTextArea.class, index).setText(text));
  }

  /** Picks the first item holding the text. */
  static void pick(Window dialog, int index, String text) throws Exception
  {
    // Fails the test when no item holds the text; items are compared through String.valueOf.
    ensure(onEdt(() -> {
      JComboBox<?> box= component(dialog, JComboBox.class, index);
      for (int i= 0; i < box.getItemCount(); i++)
        if (String.valueOf(box.getItemAt(i)).contains(text))
        {
          box.setSelectedIndex(i);
          return true;
        }
      return false;
    }));
  }

  static void tick(Window dialog, int index, boolean on) throws Exception
  {
    onEdt(() -> component(dialog, javax.swing.JCheckBox.class, index).setSelected(on));
  }

  /** Validates the dialog, which closes once the daemon took the record. */
  static void validate(Window dialog) throws Exception
  {
    // A dialog that stays open makes this wait time out, so a refused record fails the step.
    click(dialog, "Validate");
    until("dialog closed", () -> !dialog.isShowing());
  }

  /** Selects the row and deletes it, saying yes to the question. */
  static void delete(Window frame, JTable table, String text, String command, String question)
      throws Exception
  {
    select(table, text);
    confirm(frame, command, question);
  }

  /** Clicks the command and says yes to its question. */
  static void confirm(Window frame, String command, String question) throws Exception
  {
    // open repeats the click until the question box shows.
    open(frame, command, question);
    answer(question, JOptionPane.YES_OPTION);
  }

  /**
   * Returns the column 0 value of the first row holding the text, or null; a null while the row is
   * missing makes the caller's field read throw, which until counts as not yet.
   */
  static Object item(JTable table, String text)
  {
    for (int r= 0; r < table.getRowCount(); r++)
      if (row(table, r).contains(text))
        return table.getValueAt(r, 0);
    return null;
  }

  /** Opens the frame's Connect dialog, points it at the daemon and connects. */
  static Window connect(Window frame, String title) throws Exception
  {
    // This window overload clicks the frame's Connect before waiting for the dialog.
    Window dialog= window(frame, title);
    type(dialog, 0, "127.0.0.1:" + port);
    click(dialog, "Connect");
    return dialog;
  }

  // ---- GUI helpers: every look at a component is made on the EDT, every wait is bounded ----

  static void ensure(boolean holds)
  {
    if (!holds)
      throw new AssertionError();
  }

  /**
   * Like Callable<Boolean> but with a primitive answer; until runs it on the EDT.
   */
  interface Check
  {
    boolean holds() throws Exception;
  }

  static <T> T onEdt(Callable<T> call) throws Exception
  {
    // invokeLater plus get runs the call on the EDT and waits up to 60 s, so it must not be called
    // from the EDT itself, where the task would queue behind the waiting one.
    FutureTask<T> task= new FutureTask<>(call);
    EventQueue.invokeLater(task);
    return task.get(60, TimeUnit.SECONDS);
  }

  static void onEdt(Runnable run) throws Exception
  {
    onEdt(() -> {
      run.run();
      return null;
    });
  }

  static void until(String what, Check check) throws Exception
  {
    until(what, check, 60000);
  }

  static void until(String what, Check check, long millis) throws Exception
  {
    long end= System.currentTimeMillis() + millis;
    // A RuntimeException from the check, such as an index past a refreshed table's end, counts as
    // not yet; a checked exception comes back through get and ends the wait.
    while (!onEdt(() -> {
      try
      {
        return check.holds();
      }
      catch (RuntimeException e)
      {
        return false;
      }
    }))
    {
      if (System.currentTimeMillis() > end)
        throw new AssertionError("timed out waiting for " + what + "; windows: " + onEdt(() -> {
          StringBuilder s= new StringBuilder();
          for (Window w : Window.getWindows())
            if (w.isShowing())
              s.append("\n[" + w.getName() + "] " + text(w));
          return s.toString();
        }));
      Thread.sleep(200);
    }
  }

  static String title(Window w)
  {
    // Windows that are neither frames nor dialogs have no title and read as empty.
    return w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : "";
  }

  static Window window(String title) throws Exception
  {
    return window(title, 60000);
  }

  static Window window(String title, long millis) throws Exception
  {
    // A one-element array lets the lambda hand back the window it found.
    Window[] found= new Window[1];
    until("window " + title, () -> {
      for (Window w : Window.getWindows())
        if (w.isShowing() && title(w).startsWith(title))
          found[0]= w;
      return found[0] != null;
    }, millis);
    return found[0];
  }

  /** The components of the container, menus included, in their order. */
  static List<Component> components(Component c, List<Component> list)
  {
    list.add(c);
    // A JMenu's items sit in its popup rather than among its children, so getMenuComponents is
    // needed to reach menu items.
    Component[] children= c instanceof JMenu ? ((JMenu) c).getMenuComponents()
        : c instanceof Container ? ((Container) c).getComponents() : new Component[0];
    for (Component child : children)
      components(child, list);
    return list;
  }

  /**
   * index counts only components of the kind, root first then depth first; an index past the last
   * throws IndexOutOfBoundsException.
   */
  static <T> T component(Component root, Class<T> kind, int index)
  {
    List<T> found= new ArrayList<>();
    for (Component c : components(root, new ArrayList<>()))
      if (kind.isInstance(c))
        found.add(kind.cast(c));
    return found.get(index);
  }

  /** The texts of the labels, fields and buttons, joined by '|'. */
  static String text(Component root)
  {
    // root is cast to Window for its title, so a window must be passed; each table row is added on
    // a line of its own.
    StringBuilder s= new StringBuilder(title((Window) root));
    for (Component c : components(root, new ArrayList<>()))
      if (c instanceof javax.swing.JLabel)
        s.append('|').append(((javax.swing.JLabel) c).getText());
      else if (c instanceof JTextComponent && !(c instanceof javax.swing.JPasswordField))
        s.append('|').append(((JTextComponent) c).getText());
      else if (c instanceof JOptionPane)
        s.append('|').append(((JOptionPane) c).getMessage());
      else if (c instanceof JTable)
        for (int r= 0; r < ((JTable) c).getRowCount(); r++)
          s.append("\n  ").append(row((JTable) c, r));
    return s.toString();
  }

  /**
   * True while no listener thread is applying a message: the programs change their tables and
   * buttons from that thread, so a click or a selection made meanwhile can be undone.
   */
  static boolean settled()
  {
    // Scans every thread's stack for a processMessage frame of a calrozo class, which works only
    // because start runs the programs inside this JVM.
    return Thread.getAllStackTraces().values().stream().flatMap(java.util.Arrays::stream)
        .noneMatch(f -> f.getMethodName().equals("processMessage")
            && f.getClassName().startsWith("calrozo."));
  }

  /** Clicks the enabled button or menu item of the given action command, as a user does. */
  static void click(Window root, String command) throws Exception
  {
    AbstractButton[] found= new AbstractButton[1];
    // Waits until an enabled button with that action command exists and no message is being
    // applied; if several match, the last one is clicked.
    until("enabled " + command, () -> {
      for (Component c : components(root, new ArrayList<>()))
        if (c instanceof AbstractButton && command.equals(((AbstractButton) c).getActionCommand())
            && c.isEnabled())
          found[0]= (AbstractButton) c;
      return found[0] != null && settled();
    });
    // later, since the click may open a modal dialog
    EventQueue.invokeLater(found[0]::doClick);
  }

  /** Clicks Connect in the frame and returns the dialog it opens. */
  static Window window(Window frame, String title) throws Exception
  {
    click(frame, "Connect");
    return window(title);
  }

  /** Answers the option pane of the given title. */
  static void answer(String title, int value) throws Exception
  {
    Window w= window(title);
    // Setting the value is how the pane's own buttons answer; a dialog built by JOptionPane closes
    // on that change and passes the value to the code that showed it.
    onEdt(() -> component(w, JOptionPane.class, 0).setValue(value));
  }

  static String row(JTable table, int row)
  {
    StringBuilder s= new StringBuilder();
    // Every cell is followed by '|', so a cell 9 after the first column reads '|9|'.
    for (int c= 0; c < table.getColumnCount(); c++)
      s.append(table.getValueAt(row, c)).append('|');
    return s.toString();
  }

  /**
   * Selects the first row whose text holds the given text, as a click on it does, until the
   * selection still holds at a later look (a table refresh may put back the row it kept).
   */
  static void select(JTable table, String text) throws Exception
  {
    // The row is only selected while settled, and success is judged at a later poll, when that
    // same row is still selected and holds the text.
    until("row " + text, () -> {
      if (!settled())
        return false;
      int s= table.getSelectedRow();
      if (s >= 0 && s < table.getRowCount() && row(table, s).contains(text))
        return true;
      for (int r= 0; r < table.getRowCount(); r++)
        if (row(table, r).contains(text))
        {
          // false, false selects only this row, as a plain click does, and scrolls to it.
          table.changeSelection(r, 0, false, false);
          return false;
        }
      return false;
    });
  }

  static JTable table(Window frame, String kind, int index)
  {
    List<JTable> found= new ArrayList<>();
    for (Component c : components(frame, new ArrayList<>()))
      if (c.getClass().getSimpleName().equals(kind))
        found.add((JTable) c);
    return found.get(index);
  }

  static boolean has(JTable table, String text)
  {
    for (int r= 0; r < table.getRowCount(); r++)
      if (row(table, r).contains(text))
        return true;
    return false;
  }

  /** Shows the tab once no refresh runs, as a refresh sets the buttons of the tab it found. */
  static boolean tab(Window frame, String title)
  {
    if (!settled())
      return false;
    JTabbedPane tabs= component(frame, JTabbedPane.class, 0);
    tabs.setSelectedIndex(tabs.indexOfTab(title));
    return true;
  }

  static Object field(Object o, String name) throws Exception
  {
    // getDeclaredField looks only at the object's own class, not its superclasses; setAccessible
    // allows private fields to be read.
    java.lang.reflect.Field f= o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }
}
