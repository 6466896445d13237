// Stand-in for the valvadex agent's weaver, started with -javaagent: weaves each @Weaving class into its namesake.
package valvadex.agent;

import java.lang.instrument.*;
import java.net.*;
import java.security.ProtectionDomain;
import java.util.Enumeration;

import org.objectweb.asm.*;
import org.objectweb.asm.tree.*;

public class Weaver implements ClassFileTransformer, Opcodes {
	// the plug-in's classes: the agent jar, or a folder before it on the class path
	private final URLClassLoader plugin = new URLClassLoader(new URL[] {Weaver.class.getProtectionDomain().getCodeSource().getLocation()});

	public static void premain(String args, Instrumentation inst) {
		inst.addTransformer(new Weaver());
	}

	public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
		URL weaveClass = plugin.findResource(name + ".class");
		if (weaveClass == null) {
			return null;
		}
		try {
			ClassNode weave = node(new ClassReader(weaveClass.openStream()));
			if (!isWeave(weave)) {
				return null;
			}
			// the original: the weave may have come first
			ClassNode origin = node(new ClassReader(bytes));
			for (Enumeration<URL> found = loader.getResources(name + ".class"); isWeave(origin);) {
				origin = node(new ClassReader(found.nextElement().openStream()));
			}
			origin.fields.addAll(weave.fields);
			for (MethodNode method : weave.methods) {
				if (!method.name.startsWith("<") && (method.access & ACC_ABSTRACT) == 0) {
					for (MethodNode original : origin.methods) {
						if (original.name.equals(method.name) && original.desc.equals(method.desc)) {
							original.name += "$origin";
							callOrigin(origin.name, original, method);
						}
					}
					origin.methods.add(method);
				}
			}
			// keeps the stack map frames: computing them would load classes
			ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
			origin.accept(writer);
			return writer.toByteArray();
		} catch (Throwable t) {
			Logger.println(name, t);
			return null;
		}
	}

	// each OriginMethod.call() in the method calls the original with the same arguments
	private static void callOrigin(String owner, MethodNode original, MethodNode method) {
		for (AbstractInsnNode insn : method.instructions.toArray()) {
			if (insn instanceof MethodInsnNode && ((MethodInsnNode)insn).owner.equals("valvadex/agent/api/weaving/OriginMethod")) {
				int slot = 0;
				method.instructions.insertBefore(insn, new VarInsnNode(ALOAD, slot++));
				for (Type arg : Type.getArgumentTypes(original.desc)) {
					method.instructions.insertBefore(insn, new VarInsnNode(arg.getOpcode(ILOAD), slot));
					slot += arg.getSize();
				}
				method.instructions.set(insn, new MethodInsnNode(INVOKESPECIAL, owner, original.name, original.desc, false));
			}
		}
	}

	private static ClassNode node(ClassReader reader) {
		ClassNode node = new ClassNode();
		reader.accept(node, 0);
		return node;
	}

	private static boolean isWeave(ClassNode node) {
		return node.invisibleAnnotations != null
				&& node.invisibleAnnotations.stream().anyMatch(a -> a.desc.equals("Lvalvadex/agent/api/weaving/Weaving;"));
	}
}
